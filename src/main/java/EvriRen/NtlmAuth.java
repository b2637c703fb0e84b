package EvriRen;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Authentication class for NTLM
 * 
 * <p>
 * Creates NTLM authentication tokens as protocol messages.
 * 
 */
class NtlmAuth extends AuthBase
{

	private static final String SIGNATURE = "NTLMSSP";

	/**
	 * Message type
	 * 
	 * @see NtlmAuth#TYPE_CHALLENGE
	 * @see NtlmAuth#TYPE_AUTHENTICATE
	 */
	private static final int TYPE_NEGOTIATE = 1;

	/**
	 * Message type
	 * 
	 * @see NtlmAuth#TYPE_NEGOTIATE
	 * @see NtlmAuth#TYPE_AUTHENTICATE
	 */
	private static final int TYPE_CHALLENGE = 2;

	/**
	 * Message type
	 * 
	 * @see NtlmAuth#TYPE_NEGOTIATE
	 * @see NtlmAuth#TYPE_CHALLENGE
	 */
	private static final int TYPE_AUTHENTICATE = 3;

	// Negotiate flags (MS-NLMP 2.2.2.5), from the highest bit down

	private static final int NEGOTIATE_56 = 0x80000000;

	private static final int NEGOTIATE_KEY_EXCH = 0x40000000;

	private static final int NEGOTIATE_128 = 0x20000000;

	private static final int RESERVED_R1 = 0x10000000;

	private static final int RESERVED_R2 = 0x08000000;

	private static final int RESERVED_R3 = 0x04000000;

	private static final int NEGOTIATE_VERSION = 0x02000000;

	private static final int RESERVED_R4 = 0x01000000;

	private static final int NEGOTIATE_TARGET_INFO = 0x00800000;

	private static final int REQUEST_NON_NT_SESSION_KEY = 0x00400000;

	private static final int RESERVED_R5 = 0x00200000;

	private static final int NEGOTIATE_IDENTIFY = 0x00100000;

	private static final int NEGOTIATE_EXTENDED_SESSIONSECURITY = 0x00080000;

	private static final int RESERVED_R6 = 0x00040000;

	private static final int TARGET_TYPE_SERVER = 0x00020000;

	private static final int TARGET_TYPE_DOMAIN = 0x00010000;

	private static final int NEGOTIATE_ALWAYS_SIGN = 0x00008000;

	private static final int RESERVED_R7 = 0x00004000;

	private static final int NEGOTIATE_OEM_WORKSTATION_SUPPLIED = 0x00002000;

	private static final int NEGOTIATE_OEM_DOMAIN_SUPPLIED = 0x00001000;

	private static final int NEGOTIATE_ANONYMOUS = 0x00000800;

	private static final int NEGOTIATE_NT_ONLY = 0x00000400;

	private static final int NEGOTIATE_NTLM = 0x00000200;

	private static final int RESERVED_R9 = 0x00000100;

	private static final int NEGOTIATE_LM_KEY = 0x00000080;

	private static final int NEGOTIATE_DATAGRAM = 0x00000040;

	private static final int NEGOTIATE_SEAL = 0x00000020;

	private static final int NEGOTIATE_SIGN = 0x00000010;

	private static final int RESERVED_R10 = 0x00000008;

	private static final int REQUEST_TARGET = 0x00000004;

	private static final int NEGOTIATE_OEM = 0x00000002;

	private static final int NEGOTIATE_UNICODE = 0x00000001;

	/**
	 * NTLM Version major
	 */
	private static byte VERSION_MAJOR = 0x00;

	/**
	 * NTLM Version minor
	 */
	private static byte VERSION_MINOR = 0x00;

	/**
	 * NTLM Version build
	 */
	private static int VERSION_BUILD = 0x0000;

	/**
	 * NTLM Revision
	 */
	private static int NTLM_REVISION = 0x0F;

	/**
	 * ASCII charset
	 */
	private final static String CHARSET_ASCII = "ASCII";

	/**
	 * UTF-16LE charset
	 */
	private final static String CHARSET_UTF16LE = "UTF-16LE";

	/**
	 * Magic data encrypted for the LM hash
	 */
	private final static byte[] LM_MAGIC_KEY = { 'K', 'G', 'S', '!', '@', '#', '$', '%' };

	/**
	 * Set when the negotiate message is built, then changed by processChallenge before it is sent
	 * in the authenticate message. A challenge must therefore be processed by the same instance
	 * that built the negotiate message.
	 */
	private int negotiateFlags = 0;
	private boolean useDefaultCredentials = false;
	private String charset = CHARSET_ASCII;
	private String userName = "";
	private String domainName = "";
	private String password = "";
	/**
	 * Filled only in buildNegotiateMessage, with the upper-cased local host name. The workStation
	 * argument of buildToken goes to hostName instead.
	 */
	private String workstation = "";
	private String hostName = "";
	private boolean anonymousAllowed = false;

	/**
	 * Constructs with the default credentials indicator
	 * 
	 * @param useDefaultCredentials
	 *        true if the default identity credentials should be used, false if not
	 */
	public NtlmAuth(boolean useDefaultCredentials)
	{
		this.useDefaultCredentials = useDefaultCredentials;
	}

	/**
	 * Constructs with the default credentials, anonymous allowed indicators
	 * 
	 * @param useDefaultCredentials
	 *        true if the default identity credentials should be used, false if not
	 * @param anonymousAllowed
	 *        true if anonymous credentials are allowed, false if not
	 */
	public NtlmAuth(boolean useDefaultCredentials, boolean anonymousAllowed)
	{
		this.useDefaultCredentials = useDefaultCredentials;
		this.anonymousAllowed = anonymousAllowed;
	}

	/**
	 * 
	 * Builds and returns the NTLM authorization token
	 *
	 * @param targetHost the target host, not used
	 * @param userName the user name
	 * @param domain the domain
	 * @param password the password
	 * @param workStation the work station name
	 * @param challenge the server's challenge
	 * @return the authorization or challenge response token
	 */
	public byte[] buildToken(String targetHost, String userName, String domain, String password, String workStation,
			byte[] challenge)
	{
		String unqualifiedUserName = userName;

		String unqualifiedDomain = domain;

		if (unqualifiedDomain.length() == 0)
		{

			int slashIndex = userName.indexOf("\\");

			if (slashIndex > -1)
			{
				unqualifiedDomain = userName.substring(0, slashIndex);
				unqualifiedUserName = userName.substring(slashIndex + 1);
			}
		}

		// Stored values change only when at least one of the four differs from what is stored.
		// Null arguments throw here.
		if (!unqualifiedUserName.equals(this.userName) || !unqualifiedDomain.equals(domainName)
				|| !password.equals(this.password) || !workStation.equals(hostName))
		{
			// Stores the credentials when they differ from the current ones

			this.userName = unqualifiedUserName;
			domainName = unqualifiedDomain;
			this.password = password;
			hostName = workStation;
		}

		// Default credentials give EMPTY_TOKEN whatever the challenge. Otherwise an empty
		// challenge starts the handshake and a non-empty one answers it.
		if (!useDefaultCredentials)
		{
			if (challenge.length == 0)
			{
				return buildNegotiateMessage();
			}
			else
			{
				return processChallenge(challenge);
			}
		}
		else
		{
			return EMPTY_TOKEN;
		}
	}

	/**
	 * Creates an empty NTM token
	 *
	 * @param buffer the buffer containing the challenge
	 * @param offset the offset into the buffer
	 * @param anonymous true to use anonymous login, false if not
	 * @return the empty token
	 */
	public byte[] createEmptyToken(byte[] buffer, int offset, boolean anonymous)
	{
		// All arguments are ignored; each call returns a new zero-length array.
		return new byte[0];
	}

	/**
	 * Creates an empty NTM token
	 *
	 * @param buffer the buffer containing the challenge
	 * @param offset the offset into the buffer
	 * @param anonymous the flags passed with the request
	 * @return the empty token
	 */
	public byte[] createEmptyTokenWithFlags(byte[] buffer, int offset, boolean[] anonymous)
	{
		return new byte[0];
	}

	// ----------------------------------------
	// Writes the protocol version
	// ----------------------------------------
	private static void writeVersion(NtlmMessage message)
	{
		// Writes the 8-byte version structure: 1 + 1 + 2 bytes, 3 reserved bytes and 1 revision
		// byte.
		message.writeByte(VERSION_MAJOR); // Major version
		message.writeByte(VERSION_MINOR); // Minor version
		message.writeInt16(VERSION_BUILD); // Build version
		message.writeBytes(new byte[3]); // Reserved
		message.writeInt8(NTLM_REVISION); // Negotiate NTLM revision
	}

	// ----------------------------------------
	// Writes a string-type field (with charset conversion and flag
	// processing)
	// ----------------------------------------
	private static void writeStringField(NtlmMessage message, String value, String charset, int fieldOffset, int[] flags,
			int flag)
	{
		writeBytesField(message, toBytes(value, charset), fieldOffset, flags, flag);
	}

	// ----------------------------------------
	// Writes a bytes-type field (with flag processing)
	// ----------------------------------------
	private static void writeBytesField(NtlmMessage message, byte[] field, int fieldOffset, int[] flags, int flag)
	{
		// An empty field leaves its security buffer all zero and does not set its flag, so the
		// flag tells the server that the field is present.
		if (field.length > 0)
		{
			writeBytesField(message, field, fieldOffset);
			flags[0] |= flag;
		}
	}

	// ----------------------------------------
	// Writes a string-type field (with charset conversion)
	// ----------------------------------------
	private static void writeStringField(NtlmMessage message, String value, String charset, int fieldOffset)
	{
		writeBytesField(message, toBytes(value, charset), fieldOffset);
	}

	// ----------------------------------------
	// Writes a bytes-type field
	// ----------------------------------------
	private static void writeBytesField(NtlmMessage message, byte[] field, int fieldOffset)
	{
		if (field.length > 0)
		{
			// A security buffer holds the length, the maximum length (same value) and the offset
			// of the data. The data is appended, so the offset is the current message size: a
			// 6-byte field written to a 40-byte message gives 6, 6, 40. The fixed header must be
			// complete before any field is written.
			message.setInt16(fieldOffset + 0, field.length);
			message.setInt16(fieldOffset + 2, field.length);
			message.setInt32(fieldOffset + 4, message.size());
			message.writeBytes(field);
		}
	}

	// ----------------------------------------
	// Implements the client's negotiation (first phase)
	// ----------------------------------------
	private byte[] buildNegotiateMessage()
	{
		// Negotiate header: signature at 0, type at 8, flags at 0x0C, domain buffer at 0x10,
		// workstation buffer at 0x18 and version at 0x20. The payload follows.
		NtlmMessage message = new NtlmMessageBuffer();

		message.writeString(SIGNATURE); // signature
		message.writeInt32(TYPE_NEGOTIATE); // message type
		message.writeInt32(0); // negotiate flags, set below
		message.writeInt64(0); // domain name security buffer
		message.writeInt64(0); // work station security buffer

		// Client charset
		charset = CHARSET_ASCII;

		String defaultName = "";
		try
		{
			// If the local host name cannot be read it stays empty, and the workstation field is
			// then left out.
			defaultName = HostNames.getLocalHostName();
		}
		catch (Exception e)
		{
		}

		if (useDefaultCredentials)
		{
			hostName = defaultName;
		}
		else
		{
			workstation = toUpper(defaultName);
		}

		// Protocol version
		writeVersion(message);

		// Sets up the bit flags
		int presetFlags = NEGOTIATE_UNICODE | NEGOTIATE_OEM | REQUEST_TARGET | NEGOTIATE_NTLM
				| NEGOTIATE_ALWAYS_SIGN | NEGOTIATE_EXTENDED_SESSIONSECURITY | NEGOTIATE_VERSION | NEGOTIATE_128 | NEGOTIATE_56;

		int[] flags = new int[] { presetFlags };

		// Taken before the field writes add the domain and workstation supplied flags, so the
		// authenticate message never repeats them.
		negotiateFlags = flags[0];

		// Host domain (source)
		writeStringField(message, domainName, charset, 0x10, flags, NEGOTIATE_OEM_DOMAIN_SUPPLIED);

		// Machine name (source)
		writeStringField(message, workstation, charset, 0x18, flags, NEGOTIATE_OEM_WORKSTATION_SUPPLIED);

		// Written last because the field writes above may still add flags.
		message.setInt32(0x0C, flags[0]);

		return message.toByteArray();
	}

	// ----------------------------------------
	// Processes the server's challenge
	// ----------------------------------------
	private byte[] processChallenge(byte[] challengeToken)
	{
		// Reads the challenge strictly in wire order: signature, type, target name buffer, flags,
		// 8-byte server challenge, 8 reserved bytes, target info buffer, version. Skipping a read
		// would shift every later field.
		NtlmMessage challenge = new NtlmMessageBuffer(challengeToken);

		// Signature
		if (!challenge.readString().equals(SIGNATURE))
		{
			throw new NtlmException(0, "Could not process server's NTLM authentication token: invalid signature.");
		}

		// Message type
                if (challenge.readInt32() != TYPE_CHALLENGE)
                {
                    throw new NtlmException(0, "Could not process server's NTLM authentication token: invalid message type.");
                }
				
		// Target name security buffer
		int targetNameLen = challenge.readInt16();
		int targetNameMaxLen = challenge.readInt16();
		int targetNameOffset = challenge.readInt32();

		String targetName = "";

		// Negotiate flags
		int challengeFlags = challenge.readInt32();

		// Charset
		if ((challengeFlags & NEGOTIATE_UNICODE) == NEGOTIATE_UNICODE)
		{
			// If Unicode is offered, the OEM flag is dropped from the reply and all strings are
			// encoded as UTF-16LE. A challenge with neither charset flag is rejected.
			negotiateFlags &= ~NEGOTIATE_OEM;
			charset = CHARSET_UTF16LE;
		}
		else
		{
			if ((challengeFlags & NEGOTIATE_OEM) != NEGOTIATE_OEM)
			{
				throw new NtlmException(0, "Could not process server's NTLM authentication token: no charset negotiated.");
			}
		}

		// NTLM version/revision
		if ((challengeFlags & NEGOTIATE_EXTENDED_SESSIONSECURITY) != NEGOTIATE_EXTENDED_SESSIONSECURITY
				&& (challengeFlags & NEGOTIATE_NTLM) != NEGOTIATE_NTLM)
		{
			// The challenge must carry the extended session security flag or the NTLM flag.
			throw new NtlmException(0,
					"Could not process server's NTLM authentication token: no NTLM version negotiated.");
		}

		// Without extended session security in the challenge the server takes the NTLMv1
		// response, so the reply drops the flag as well.
		if ((challengeFlags & NEGOTIATE_EXTENDED_SESSIONSECURITY) != NEGOTIATE_EXTENDED_SESSIONSECURITY)
		{
			negotiateFlags &= ~NEGOTIATE_EXTENDED_SESSIONSECURITY;
		}

		// Retrieves target name
		if ((challengeFlags & REQUEST_TARGET) == REQUEST_TARGET)
		{
			// Read by offset and length from the security buffer. The reply then gets the target
			// info flag set.
			byte[] targetNameBytes = challenge.getBytes(targetNameOffset, targetNameLen);
			targetName = toText(targetNameBytes, charset);
			negotiateFlags |= NEGOTIATE_TARGET_INFO;
		}

		// Retrieves server challenge
		byte[] serverChallenge = challenge.readBytes(8); // server challenge

		// Skips the next 8 bytes
		byte[] reserved = challenge.readBytes(8);

		// Target info
		byte[] targetInfoBytes;
		// Read even when the target info flag is clear, so that the version after it is read at
		// the right position.
		int targetInfoLen = challenge.readInt16();
		int targetInfoMaxLen = challenge.readInt16();
		int targetInfoOffset = challenge.readInt32();
		Vector avpairList = new Vector();

		if ((challengeFlags & NEGOTIATE_TARGET_INFO) == NEGOTIATE_TARGET_INFO)
		{
			targetInfoBytes = challenge.getBytes(targetInfoOffset, targetInfoLen);
			NtlmMessageBuffer targetInfoBuffer = new NtlmMessageBuffer(targetInfoBytes);

			// Reads the pairs up to the terminating one with id 0
			AvPair aPair = new AvPair(targetInfoBuffer);

			// A pair with id 0 ends the list and is not stored.
			while (aPair.avId != 0)
			{
				avpairList.addElement(aPair);
				aPair = new AvPair(targetInfoBuffer);
			}
		}

		// Version (current OS)
		short caOSMajorVersionNumber = challenge.readByte();
		short caOSMinorVersionNumber = challenge.readByte();
		short caOSBuildNumber = challenge.readInt16();
		byte[] caOSReserved = challenge.readBytes(3); // Reserved version
		byte caNtlmCurrentRevision = challenge.readByte();

		// Sends the authentication response (second phase)
		NtlmMessage message = new NtlmMessageBuffer();

		// Authenticate header: LM buffer at 0x0C, NT at 0x14, domain at 0x1C, user at 0x24,
		// workstation at 0x2C, session key at 0x34, flags at 0x3C, version at 0x40. The payload
		// starts at 0x48.
		message.writeString(SIGNATURE);
		message.writeInt32(TYPE_AUTHENTICATE);

		message.writeInt64(0); // Lan Man response security buffer
		message.writeInt64(0); // NT response security buffer
		message.writeInt64(0); // domain name security buffer
		message.writeInt64(0); // user name security buffer
		message.writeInt64(0); // work station security buffer
		message.writeInt64(0); // random session key security buffer

		// Negotiate flags
		message.writeInt32(negotiateFlags);

		// Protocol version
		writeVersion(message);

		// Digest response
		byte[] lmResponseBytes = null;
		byte[] ntResponseBytes = null;

		// Simple password hash
		byte[] ntHash = computeNtHash(); // NT password hash

		// Session key
		byte[] sessionKey = EMPTY_TOKEN;

		// NTLM2 session response: client challenge plus MD5 of both challenges
		if ((negotiateFlags & NEGOTIATE_EXTENDED_SESSIONSECURITY) == NEGOTIATE_EXTENDED_SESSIONSECURITY)
		{
			// The NT response is the DES response over the first 8 bytes of MD5(server challenge +
			// client challenge). The LM field carries the client challenge followed by 16 zero
			// bytes.
			byte[] clientChallenge = CryptoUtil.randomBytes(8); // client challenge, 8 bytes

			NtlmMessage sessionHashData = new NtlmMessageBuffer();
			sessionHashData.writeBytes(serverChallenge);
			sessionHashData.writeBytes(clientChallenge);

			ntResponseBytes = lmResponse(ntHash, md5(sessionHashData.toByteArray()));

			lmResponseBytes = new byte[24];
			System.arraycopy(clientChallenge, 0, lmResponseBytes, 0, 8);

			for (int i = 8; i < 24; i++)
			{
				lmResponseBytes[i] = 0;
			}
		}
		else
		{
			// NTLMv1
			ntResponseBytes = lmResponse(ntHash, serverChallenge);

			// Reuses the NT response as LM response when the NT only flag is set
			if ((negotiateFlags & NEGOTIATE_NT_ONLY) == NEGOTIATE_NT_ONLY)
			{
				// With NT only the LM slot carries the same 24 bytes as the NT slot. Otherwise it
				// is computed from the LM hash of the password.
				lmResponseBytes = ntResponseBytes;
			}
			else
			{
				lmResponseBytes = lmResponse(computeLmHash(password), serverChallenge);
			}
		}

		// Domain
		writeStringField(message, domainName, charset, 0x1C);

		// User
		writeStringField(message, userName, charset, 0x24);

		// Source
		writeStringField(message, workstation, charset, 0x2C);

		// lm response
		writeBytesField(message, lmResponseBytes, 0x0C);

		// nt response
		writeBytesField(message, ntResponseBytes, 0x14);

		// session key
		writeBytesField(message, sessionKey, 0x34);

		// The payload was appended as domain, user, workstation, LM, NT and session key. Each
		// offset was taken from the size at the moment its field was written.
		return message.toByteArray();
	}

	// ----------------------------------------
	// Returns a string from bytes according to the supplied
	// charset
	// ----------------------------------------
	private static String toText(byte[] unicodeBytes, String charset)
	{
		try
		{
			return new String(unicodeBytes, charset);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new NtlmException(e, 0, "Could not get string for charset \"" + charset + "\".");
		}
	}

	// ----------------------------------------
	// Returns bytes from a string according to the supplied
	// charset
	// ----------------------------------------
	private static byte[] toBytes(String unicodeString, String charset)
	{
		try
		{
			// Characters the charset cannot encode are replaced, not rejected. An unknown charset
			// name raises NtlmException.
			return unicodeString.getBytes(charset);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new NtlmException(e, 0, "Could not get bytes for charset \"" + charset + "\".");
		}
	}

	// ----------------------------------------
	// Creates an MD4 hash
	// ----------------------------------------
	private static byte[] md4(byte[] data)
	{
		try
		{
			return (new Md4Digest()).digest(data);
		}
		catch (HashException e)
		{
			throw new NtlmException(e, 0, "Could not create MD4 hash.");
		}
	}

	// ----------------------------------------
	// Creates an MD5 hash
	// ----------------------------------------
	private static byte[] md5(byte[] data)
	{
		try
		{
			return (new Md5Digest2()).digest(data);
		}
		catch (HashException e)
		{
			throw new NtlmException(e, 0, "Could not create MD5 hash.");
		}
	}

	// ----------------------------------------
	// Expands a 7 byte key to an 8 byte key with parity bits added
	// ----------------------------------------
	private static byte[] expandKey(byte[] key)
	{
		// Spreads the 56 key bits over 8 bytes, 7 bits in the high bits of each byte. Bit 0 is
		// then set where needed so that every byte has odd parity. For example, key[0] = 0xFF
		// gives 0xFE, which already has seven set bits and keeps bit 0 clear.
		byte outputKey[] = new byte[8];

		outputKey[0] = (byte) (key[0] & 0xFE);
		// The & 0xFF stops sign extension from pushing ones into the bits taken from the next
		// byte.
		outputKey[1] = (byte) ((key[0] << 7 | (key[1] & 0xFF) >> 1) & 0xFE);
		outputKey[2] = (byte) ((key[1] << 6 | (key[2] & 0xFF) >> 2) & 0xFE);
		outputKey[3] = (byte) ((key[2] << 5 | (key[3] & 0xFF) >> 3) & 0xFE);
		outputKey[4] = (byte) ((key[3] << 4 | (key[4] & 0xFF) >> 4) & 0xFE);
		outputKey[5] = (byte) ((key[4] << 3 | (key[5] & 0xFF) >> 5) & 0xFE);
		outputKey[6] = (byte) ((key[5] << 2 | (key[6] & 0xFF) >> 6) & 0xFE);
		outputKey[7] = (byte) ((byte) (key[6] << 1) & 0xFE);

		for (int i = 0; i < outputKey.length; i++)
		{
			boolean needsParity = ((outputKey[i] >>> 7 ^ outputKey[i] >>> 6 ^ outputKey[i] >>> 5 ^ outputKey[i] >>> 4
					^ outputKey[i] >>> 3 ^ outputKey[i] >>> 2 ^ outputKey[i] >>> 1) & 0x01) == 0 ? true : false;
			if (needsParity)
			{
				outputKey[i] |= 0x01;
			}
		}

		return outputKey;
	}

	// ----------------------------------------
	// DES Encrypts a 64-bit block with the supplied key; weak and
	// semi-weak keys give a zero block
	// ----------------------------------------
	private static void desEncrypt(byte[] key, byte[] input, byte[] output, int offset)
	{
		// Weak and semi-weak keys are not passed to the cipher; their 8 output bytes are zeroed
		// instead. Only the first 8 bytes of input are read, and 8 bytes are written at offset in
		// output.
		if (DesCipher.isWeakKey(key) || DesCipher.isSemiWeakKey(key))
		{
			for (int i = offset; i < (offset + 8); i++)
			{
				output[i] = 0;
			}
		}
		else
		{
			try
			{
				DesCipher cipher = new DesCipher();
				CryptoUtil.setDirection(cipher, 1);
				CryptoUtil.setMode(cipher, 2);
				CryptoUtil.setKey(cipher, key);
				cipher.getEngine().processBlock(input, 0, 8, output, offset);
			}
			catch (Exception e)
			{
				throw new NtlmException(e, 0, "Could not DES-encrypt data.");
			}
		}
	}

	// ----------------------------------------
	// Calculates the 24-byte challenge response from a 16-byte hash
	// ----------------------------------------
	private static byte[] lmResponse(byte[] hash, byte[] challenge)
	{
		// Splits the 16-byte hash into 7 + 7 + 2 bytes, the last part padded with five zeros. The
		// challenge is DES-encrypted under each part to form 24 bytes. A hash shorter than 16
		// bytes throws.
		byte[] lowKey = null;
		byte[] midKey = null;
		byte[] highKey = null;
		byte[] response = new byte[24];

		lowKey = ByteArrays.subArray(hash, 0, 7);
		midKey = ByteArrays.subArray(hash, 7, 7);
		highKey = new byte[] { hash[14], hash[15], 0, 0, 0, 0, 0 };

		desEncrypt(expandKey(lowKey), challenge, response, 0);
		desEncrypt(expandKey(midKey), challenge, response, 8);
		desEncrypt(expandKey(highKey), challenge, response, 16);

		return response;
	}

	/**
	 * Returns a string in uppercase
	 *
	 * @param str the input string
	 * @return the output uppercase string
	 */
	private static String toUpper(String str)
	{
		return str.toUpperCase();
	}

	// ----------------------------------------
	// Calculates the NT Hash
	// ----------------------------------------
	private byte[] computeNtHash()
	{
		// MD4 over the UTF-16LE password, whatever charset was negotiated.
		return md4(toBytes(password, CHARSET_UTF16LE));
	}

	// ----------------------------------------
	// Calculates the LM Hash
	// ----------------------------------------
	private static byte[] computeLmHash(String password)
	{
		// Upper-cases the password as ASCII and cuts or zero-pads it to 14 bytes. The two 7-byte
		// halves each encrypt LM_MAGIC_KEY. A 20-character password uses only its first 14.
		byte[] oemPassword = toBytes(password.toUpperCase(), "US-ASCII");
		byte[] keyBytes = new byte[7];
		byte[] lowKey = new byte[7];
		byte[] highKey = new byte[7];
		int length = Math.min(7, oemPassword.length);

		int i = 0;

		for (i = 0; i < length; i++)
		{
			keyBytes[i] = oemPassword[i];
		}

		for (; i < 7; i++)
		{
			keyBytes[i] = 0;
		}

		length = Math.min(14, oemPassword.length);

		// i is 7 here, so password bytes 7 to 13 go into the high key.
		for (; i < length; i++)
		{
			highKey[i - 7] = oemPassword[i];
		}

		for (; i < 14; i++)
		{
			highKey[i - 7] = 0;
		}

		lowKey = keyBytes;

		byte[] result = new byte[16];
		desEncrypt(expandKey(lowKey), LM_MAGIC_KEY, result, 0);
		desEncrypt(expandKey(highKey), LM_MAGIC_KEY, result, 8);
		return result;
	}
}
