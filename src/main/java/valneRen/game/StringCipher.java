/*
 * Shifts each character within a 62-symbol alphabet by the bytes of a key, reusing the key from
 * its start when it runs out. encrypt adds the key bytes using the stored key; decrypt subtracts
 * the bytes of a key passed in.
 */
package valneRen.game;

public class StringCipher {

    private static String key = "gamebox";
    
    static char[] alphabets = 
    	"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
	.toCharArray();
    
    /**
     * Wraps any index into range; -3 becomes 59, and 64 becomes 2.
     */
    public static char toChar(int index) {
    
	index %= alphabets.length;
	
	index = index < 0 ? index + alphabets.length : index;

	return alphabets[index];
    }

    public static int toIndex(char c) {
    
	for (int i = 0; i < alphabets.length; i++) {
	
	    if (alphabets[i] == c) {
	    
		return i;
	    }
	}

	return -1;
    }

    public static String decrypt(String value, String key) {
    
    	char[] result = value.toCharArray();
	
	byte[] ks = key.getBytes();
	
	int ki = 0;
	
	for (int i = 0; i < result.length; i++) {
	
	    result[i] = toChar(toIndex(result[i]) - ks[ki]);
	    
	    ki++;
	    
	    if (ki == ks.length) {
	    
		ki = 0;
	    }
	}
	
	return new String(result);
    }
    
    public static void setKey(String newKey) {
    
	key = newKey;
    }
    
    public static String encrypt(String value) {

	char[] result = value.toCharArray();
	
	byte[] ks = key.getBytes();
	
	int ki = 0;
	
	for (int i = 0; i < result.length; i++) {
	
	    // A key byte of 3 turns 'A' (index 0) into 'D'; decrypt with the same key subtracts 3 to
	    // reverse it.
	    result[i] = toChar(toIndex(result[i]) + ks[ki]);
	    
	    ki++;
	    
	    if (ki == ks.length) {
	    
		ki = 0;
	    }
	}
	
	return new String(result);
    }

}
