package brasaria.org.apache.commons.codec.binary;

/**
 * The SDK's repackaged commons-codec Base64: hands on to commons-codec.
 */
public class Base64 {
	public static byte[] encodeBase64(byte[] data) {
		return org.apache.commons.codec.binary.Base64.encodeBase64(data);
	}
}
