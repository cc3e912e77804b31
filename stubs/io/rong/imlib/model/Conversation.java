// Stand-in for the RongCloud IM library's Conversation: only its conversation types.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

	public enum ConversationType {
		PRIVATE, GROUP, CUSTOMER_SERVICE;

		public String getName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}
}
