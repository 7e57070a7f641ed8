/*
 * Computes the SHA-1 digest of a byte array in plain Java. digest calls computeDigest, which
 * resets hashState from initValues, pads the message, and feeds each 64-byte block as sixteen
 * big-endian words into wordBuffer for transformBlock. digest then writes the five state words
 * big-endian into a 20-byte result. hashState and wordBuffer are instance fields shared by every
 * call, so calls on one instance must not overlap.
 */
package melrator.xzd.ihere.com.Utils;

public class Sha1Hasher
{

	private int computeDigest(byte[] message)
	{

		// Resetting first makes each digest call independent of any earlier call on the same
		// instance.
		System.arraycopy(initValues, 0, hashState, 0, initValues.length);

		byte[] msg = padMessage(message);

		int blockLength = 64;
		// Padding always produces a multiple of 64 bytes, so this division is exact.
		int blockCount = msg.length / blockLength;

		for (int i = 0; i < blockCount; i++) {
			for (int j=0; j<16; j++) {
				wordBuffer[j] = readWordBigEndian(msg, i*blockLength + j*4);
			}

			transformBlock();
		}

		// digest ignores this value and reads the result from hashState.
		return 20;
	}


	private byte[] padMessage(byte[] message)
	{
		int blockLength = 64;
		int msgLength = message.length;

		int i, j;

		// The padded size is i = length + 1 marker byte + j zero bytes + 8 length bytes. For 3
		// bytes, j = 52 and i = 64. For 56 bytes, j = 63 and i = 128. For 60 bytes, j = 59 and i =
		// 128.
		if (msgLength % blockLength < 56) {
			j = 55 - msgLength % blockLength;
			i = msgLength + 1 + j + 8;
		} else if (msgLength % blockLength == 56) {
			j = 63;
			i = msgLength + 1 + j + 8;
		} else {
			j = 63 - (msgLength % blockLength) + 56;
			i = msgLength + 1 + j + 8;
		}

		byte[] msg = new byte[i];
		System.arraycopy(message, 0, msg, 0, msgLength);

		// The 0x80 byte right after the data marks its end; the j bytes after it are already zero
		// from the new array.
		msg[msgLength] = (byte) 0x80;	// 1000 0000

		// Write the length of the message in
		// the final 8 bytes
		long bitcount = msgLength * 8L;
		// This index is i - 8, the start of the final 8 bytes.
		int index = msgLength + 1 + j;
		byte b0 = (byte) (bitcount & 0xff);
		byte b1 = (byte) ((bitcount >> 8) & 0xff);

		// The bit count is written big-endian across the final 8 bytes; for a 3-byte message it is
		// 24, so the last byte is 0x18 and the other seven are 0.
		msg[index++] = (byte) (bitcount >> 56);
		msg[index++] = (byte) ((bitcount >> 48) & 0xff);
		msg[index++] = (byte) ((bitcount >> 40) & 0xff);
		msg[index++] = (byte) ((bitcount >> 32) & 0xff);
		msg[index++] = (byte) ((bitcount >> 24) & 0xff);
		msg[index++] = (byte) ((bitcount >> 16) & 0xff);
		msg[index++] = b1;
		msg[index++] = b0;

		return msg;
	}


	private void transformBlock()
	{
		int[] state = new int[5];

		// Extends the 16 loaded words to the 80-word schedule; each new word is the rotated XOR of
		// four earlier words.
		for (int i=16; i<=79; i++) {
			int r = wordBuffer[i-3] ^ wordBuffer[i-8] ^ wordBuffer[i-14] ^ wordBuffer[i-16];
			wordBuffer[i] = rotateLeft(r, 1);
		}

		for (int i=0; i<state.length; i++) {
			state[i] = hashState[i];
		}

		// The 80 steps run as four groups of 20, each with its own mixing function and constant:
		// choose, parity, majority, then parity again.
		for (int i=0; i<20; i++) {
			int tmp = rotateLeft(state[0], 5) + choose(state[1], state[2], state[3]) +
			     state[4] + wordBuffer[i] + 0x5A827999;
			state[4] = state[3];
			state[3] = state[2];
			state[2] = rotateLeft(state[1], 30);
			state[1] = state[0];
			state[0] = tmp;
		}

		for (int i=20; i<40; i++) {
			int tmp = rotateLeft(state[0], 5) + parity(state[1], state[2], state[3]) +
			     state[4] + wordBuffer[i] + 0x6ED9EBA1;
			state[4] = state[3];
			state[3] = state[2];
			state[2] = rotateLeft(state[1], 30);
			state[1] = state[0];
			state[0] = tmp;
		}

		for (int i=40; i<60; i++) {
			int tmp = rotateLeft(state[0], 5) + majority(state[1], state[2], state[3]) +
			    state[4] + wordBuffer[i] + 0x8F1BBCDC;
			state[4] = state[3];
			state[3] = state[2];
			state[2] = rotateLeft(state[1], 30);
			state[1] = state[0];
			state[0] = tmp;
		}

		for (int i=60; i<80; i++) {
			int tmp = rotateLeft(state[0], 5) + parity(state[1], state[2], state[3]) +
			     state[4] + wordBuffer[i] + 0xCA62C1D6;
			state[4] = state[3];
			state[3] = state[2];
			state[2] = rotateLeft(state[1], 30);
			state[1] = state[0];
			state[0] = tmp;
		}

		// Add the working vars back into state
		for (int i=0; i<state.length; i++) {
			// int addition wraps modulo 2^32, which is the word arithmetic SHA-1 uses.
			hashState[i] += state[i];
		}

		// Clears the schedule before the next block, which overwrites words 0 to 15 anyway.
		for (int i = 0; i < wordBuffer.length; i++) {
			wordBuffer[i] = (byte) 0;
		}
	}


	private int readWordBigEndian(byte[] data, int pos)
	{
		int i = pos;
		// Masking with 0xff stops negative bytes from sign-extending into the higher bits of the
		// word.
		int d = ((data[i++] & 0xff) << 24) | ((data[i++] & 0xff) << 16) |
		    ((data[i++] & 0xff) << 8)  | (data[i]   & 0xff);
		return d;
	}


	private void writeWordBigEndian(int value, byte[] byteBuffer, int pos)
	{
		// The unsigned shift and the byte cast keep only the required 8 bits of each position.
		byteBuffer[pos]   = (byte) (value >>> 24);
		byteBuffer[pos+1] = (byte) (value >>> 16);
		byteBuffer[pos+2] = (byte) (value >>> 8);
		byteBuffer[pos+3] = (byte) (value);
	}






	/**
	 * These are the standard SHA-1 starting words, copied into hashState at the start of every
	 * digest.
	 */
	private final int initValues[] =
		{0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0};

	private int[] hashState = new int[5];
	private int[] wordBuffer = new int[80];




	/*
	 * Computes the 20-byte SHA-1 digest of the
	 * given message.
	 * @param message the data to be hashed
	 */
	public byte[] digest(byte[] message)
	{

		computeDigest(message);

		byte[] hash = new byte[20];
		for (int i = 0; i < hashState.length; i++) {
			writeWordBigEndian(hashState[i], hash, i*4);
		}
		return hash;
	}


	private int rotateLeft(int value, int rotateBits)
	{
		// Valid for rotateBits from 1 to 31; this class only uses 1, 5 and 30.
		return ((value << rotateBits) | (value >>> ( 32 - rotateBits)));
	}


	private int choose(int x, int y, int z)
	{
		// Each result bit comes from y where x has a 1 and from z where x has a 0.
		return (x & y) | ((~x) & z);
	}

	private int parity(int x, int y, int z)
	{
		return x ^ y ^ z;
	}

	private int majority(int x, int y, int z)
	{
		// Each result bit is set when at least two of the three inputs have that bit set.
		return (x & y) | (x & z) | (y & z);
	}
}
