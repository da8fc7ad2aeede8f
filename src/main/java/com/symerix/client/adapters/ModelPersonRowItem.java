/*
 * Holds one search-by-person row, a contact's name and email address, which SearchByPersonAdapter
 * reads to fill its two text views.
 */
package com.symerix.client.adapters;

public class ModelPersonRowItem {

	private String contactsNames;	
	private String contactsMails;
	
	public ModelPersonRowItem(String contactsNames, String contactsMails)
	{
		this.contactsNames = contactsNames;
	   this.contactsMails=contactsMails;
	
	}
    
	public String getcontactsNames()
	{
		return contactsNames;
				
	}
	
	public void setcontactsNames(String contactsNames) {
		this.contactsNames=contactsNames;
	}	
	
	public String getcontactsMails()
	{
		return contactsMails;
				
	}
	
	public void setcontactsMails(String contactsMails) {
		this.contactsMails=contactsMails;
	}	
}
