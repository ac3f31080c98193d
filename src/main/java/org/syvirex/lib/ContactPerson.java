/*
 * Holds a contact's name and phone number in public, mutable fields.
 */
package org.syvirex.lib;

public class ContactPerson {
	public String name;
	public String phone;
}
