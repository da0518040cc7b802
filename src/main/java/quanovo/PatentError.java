package quanovo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

import javax.xml.bind.DatatypeConverter;

import quanovo.parsers.LegendNumber;
import quanovo.parsers.PositionIdentifier;

/**
 * this class represents an error and a context about the error.
 */
public abstract class PatentError  implements Serializable {

    /**
     * Holds one entry per source id, and getPosXor indexes it directly, so source ids must lie in
     * 0..2.
     */
    protected final static int[] srcXor= new int[] {1954752399, -827091831, -1732704226};
    private Object tag;

    public abstract String getRepresentativeId();
    public abstract String getShortDescription();
    public abstract String getLongDescription(boolean positionIndependent);
    public abstract Collection<LegendNumber> getNumbers();

    //a user object which can be used by GUIs.
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    protected PositionIdentifier sourceA;
    protected PositionIdentifier sourceB;
    protected ErrorType errorType;

    public ErrorType getType() {
        return errorType;
    }

    protected PatentError(ErrorType errorType, PositionIdentifier sourceA, PositionIdentifier sourceB) {
        this.errorType = errorType;
        this.sourceA = sourceA;
        this.sourceB = sourceB;
    }

    public String getSourcesString() {
        if (sourceA == null) return "(no src)";
        if (sourceB == null) return "" + sourceA.getSourceId();
        return String.format("(%d,%d)", sourceA.getSourceId(), sourceB.getSourceId());
    }

    public String getContextsString() {
        String res = "(";
        for (LegendNumber numbers : getNumbers()) {
            String ctxt = Integer.toString(numbers.getText().hashCode());
            res += ctxt + ",";
        }
        // Drops the trailing comma. For two numbers whose text hashes are 5 and 7 this gives
        // "(5,7)", and the result is the hash of that string.
        res = res.substring(0, res.length() - 1);
        return Integer.toString((res + ")").hashCode());
    }

    @Override
    public boolean equals(Object oth) {
        if (oth == null)
            return false;
        // The runtime classes must match exactly, so an InterDocumentError never equals an
        // IntraDocumentError with the same id.
        if (!oth.getClass().getCanonicalName().equals(this.getClass().getCanonicalName()))
            return false;
        PatentError p = (PatentError)oth;
        
        // Two null sources match and a null never matches a non-null. Otherwise equalSources
        // decides.
        if (sourceA == null || p.sourceA == null ? sourceA != p.sourceA : !sourceA.equalSources(p.sourceA)) return false;
        if (sourceB == null || p.sourceB == null ? sourceB != p.sourceB : !sourceB.equalSources(p.sourceB)) return false;

        if (!getRepresentativeId().equals(p.getRepresentativeId())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int val = 0;
        // Built from the same fields that equals compares: both sources and the representative id.
        val ^= (sourceA == null) ? 0 : getPosXor(sourceA);
        val ^= (sourceB == null) ? 0 : getPosXor(sourceB);
        return val ^ getRepresentativeId().hashCode();
    }

    @Override
    public String toString() {
        return getLongDescription(false);
    }

    public static int getPosXor(PositionIdentifier pos) {
        if (pos == null) {
            return 0;
        }
        //negative source ids don't contribute to the hash
        if (pos.getSourceId() < 0)
            return 0;
               
        return srcXor[pos.getSourceId()];
    }

    /**
     * provide a serialized representation of the PatentError object, detailed enough
     * so that the error doesn't get clumped together with other errors.
     * @return the Base64 encoded representation, followed by its own hash
     */
    public String getPatentErrorHash() {
        String str = String.format( "%s,%s,%s,%s",
                getRepresentativeId(),
                getContextsString(),
                Integer.toString(getShortDescription().hashCode(), 30),
                getSourcesString());
        try {
            //the hash of the string is appended, padded to at least 9 characters,
            //so that it can be recovered from the last 9 characters
            String encodedStr = str + Quanovo.ensureMinLength(Integer.toString(str.hashCode(), 16), 9);            
            return DatatypeConverter.printBase64Binary(encodedStr.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            // US-ASCII is a standard charset that every Java runtime must support.
            throw new RuntimeException("huge bug #13423");
        }
    }

    /**
     * tests if an input string really corresponds to the hash
     * of a patent error
     * @param hash the potential hash which is to be tested
     * @return true if the string is a result of getPatentErrorHash
     */
    public static boolean isPatentErrorHash(String hash) {
        // Any failure while decoding or parsing, including decoded text shorter than 9 characters,
        // yields false.
        try {
            byte[] decoded = DatatypeConverter.parseBase64Binary(hash);

            String encodedHash = new String(decoded, "US-ASCII");

            //the last 9 characters hold the hash
            String patentHash = encodedHash.substring(0, encodedHash.length() - 9);
            String patentHashHash = encodedHash.substring(encodedHash.length() - 9);
            // Strips the zero padding before parsing. A negative hash padded as "000000-1a" parses
            // back from "-1a".
            while (patentHashHash.charAt(0) == '0')
                patentHashHash = patentHashHash.substring(1);
            int patentH = Integer.parseInt(patentHashHash, 16);
            return patentHash.hashCode() == patentH;
            
        } catch (Exception e) {
            //malformed input is simply not a patent error hash
        }
        return false;
    }
}
