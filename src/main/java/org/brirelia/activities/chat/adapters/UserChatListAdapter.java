/*
 * Declares UserChatListAdapter as an empty class with no fields or methods.
 */
package org.brirelia.activities.chat.adapters;

public class UserChatListAdapter {

}
