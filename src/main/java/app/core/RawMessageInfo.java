package app.core;

import com.google.protobuf.MessageLite;
import com.google.protobuf.ProtoSyntax;

/**
 * Wraps a protobuf-lite message's default instance, info string and object array. The constructor
 * decodes a flags integer from the leading characters of the string. getSyntax and
 * isMessageSetWireFormat each read one bit of those flags.
 */
public final class RawMessageInfo implements ProtoMessageInfo {

	private final MessageLite defaultInstance;
	private final int flags;
	private final String info;
	private final Object[] objects;

	public RawMessageInfo(MessageLite defaultInstance, String str, Object[] objects) {
		int i;
		this.defaultInstance = defaultInstance;
		this.info = str;
		this.objects = objects;
		// Flags are packed 13 bits per char while the char is at or above 0xD800.
		char charAt = str.charAt(0);
		// For 55296 (0xD800) and above, each char adds its low 13 bits and the first lower char
		// ends the value; for example 0xD805 then 0x0003 gives 5 | (3 << 13) = 24581. An empty
		// string throws at charAt(0).
		if (charAt < 55296) {
			i = charAt;
		} else {
			i = charAt & 8191;
			int i2 = 13;
			int i3 = 1;
			char charAt2;
			while (true) {
				int i4 = i3 + 1;
				charAt2 = str.charAt(i3);
				if (charAt2 < 55296) {
					break;
				}
				i |= (charAt2 & 8191) << i2;
				i2 += 13;
				i3 = i4;
			}
			i |= charAt2 << i2;
		}
		this.flags = i;
	}

	@Override
	public MessageLite getDefaultInstance() {
		return this.defaultInstance;
	}

	public Object[] getObjects() {
		return this.objects;
	}

	public String getStringInfo() {
		return this.info;
	}

	@Override
	public ProtoSyntax getSyntax() {
		// Bit 0 chooses the syntax: set means PROTO2, clear means PROTO3; bit 1 below marks the
		// message-set wire format.
		return (this.flags & 1) == 1 ? ProtoSyntax.PROTO2 : ProtoSyntax.PROTO3;
	}

	@Override
	public boolean isMessageSetWireFormat() {
		return (this.flags & 2) == 2;
	}
}
