/*
 * Orders strings by their numeric prefix, with strings lacking one sorted last, then by plain
 * string order. For example, "2b" comes before "10a" because 2 − 10 is negative.
 */
package quanovo;

import java.util.Comparator;

class FigureNumbersComparator implements Comparator<String>
{
    @Override
    public int compare(String a, String b)
    {
    	String aNumber = Quanovo.getNumberPrefix(a);
    	String bNumber = Quanovo.getNumberPrefix(b);
    	int aa, bb;
    	if (aNumber.equals(""))
    		aa = Integer.MAX_VALUE;
    	else
    		aa = Integer.parseInt(aNumber);
    	if (bNumber.equals(""))
    		bb = Integer.MAX_VALUE;
    	else
    		bb = Integer.parseInt(bNumber);
        int delta = aa - bb;
        if (delta != 0)
        	return delta;
        return a.compareTo(b);
    }
}
