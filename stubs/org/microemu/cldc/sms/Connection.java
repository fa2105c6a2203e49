/*
 * Stand-in for the phone's SMS (billing) service. MicroEmulator opens "sms://" addresses through
 * this class; it "sends" a text message by writing its address and text to standard output.
 * Nothing answers and nothing is paid.
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation
{
	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
	{
		address = name;
		return this;
	}

	public Message newMessage(String type)
	{
		return new Text();
	}

	public void send(Message message)
	{
		System.out.println("SMS to " + address + ": " + ((Text) message).text);
	}

	public void close()
	{
	}

	private static final class Text implements TextMessage
	{
		private String text;

		public void setPayloadText(String text)
		{
			this.text = text;
		}
	}
}
