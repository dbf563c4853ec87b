/*
 * Exposes a protobuf message's default instance, syntax and MessageSet wire-format flag.
 */
package app.core;

import com.google.protobuf.MessageLite;
import com.google.protobuf.ProtoSyntax;

public interface ProtoMessageInfo {
  MessageLite getDefaultInstance();

  ProtoSyntax getSyntax();

  boolean isMessageSetWireFormat();
}
