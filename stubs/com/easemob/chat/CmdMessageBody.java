/* Stand-in for the Easemob chat SDK (not served): action carried by a CMD (pass-through) message. */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
