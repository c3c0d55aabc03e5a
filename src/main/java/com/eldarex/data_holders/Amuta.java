/*
 * Holds one association row read from Parse as plain fields, so it can be kept and passed around
 * without the ParseObject. The ParseObject constructor copies each string column by key and turns
 * the uploaded file into a URL. It sets isHebrewAmuta from whether an EventAmutot pointer is
 * present, and records the row's class name. The empty constructor leaves every field null or
 * false so callers can fill in only what they need, as NewEvent does with id and association_name.
 */
package com.eldarex.data_holders;

import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.Serializable;

public class Amuta implements Serializable,Comparable<Amuta>{
	public String email, id, association_name, buss_kind, city_name, phone_number, contact_man, fax_number, form_date, 
	form_name, full_address, is_46, postal_cose, full_home_company, sort_home_company, sort_address, company_number, country, upload_file_url;
	public boolean verified, isInternational,isHebrewAmuta;
	public String className;
	
	@Override
	public int compareTo(Amuta another) {
		return 0;
	}
	public Amuta(){
		
	}
	/**
	 * Column keys must match the stored names exactly, including "Email" with a capital letter and
	 * the spelling "postal_cose".
	 */
	public Amuta(ParseObject object) {
		super();
	
		this.id = object.getObjectId();
		this.email = object.getString("Email");
		this.association_name = object.getString("association_name");
		this.buss_kind = object.getString("buss_kind");
		this.city_name = object.getString("city_name");
		this.company_number = object.getString("company_number");
		this.contact_man = object.getString("contact_man");
		this.country = object.getString("country");
		this.fax_number = object.getString("fax_number");
		this.form_date = object.getString("form_date");
		this.form_name = object.getString("form_name");
		this.full_address = object.getString("full_address");
		this.full_home_company = object.getString("full_home_company");
		this.is_46 = object.getString("is_46");
		this.phone_number = object.getString("phone_number");
		this.postal_cose = object.getString("postal_cose");
		this.sort_address = object.getString("sort_address");
		this.sort_home_company = object.getString("sort_home_company");
		ParseFile imageFile = object.getParseFile("upload_file");
		// Without an uploaded file, upload_file_url stays null rather than empty.
		if (imageFile != null){
			this.upload_file_url = imageFile.getUrl();
		}
		this.verified = object.getBoolean("verified");
		this.isInternational = object.getBoolean("isInternational");
		ParseObject eventAmutaObject = object.getParseObject("EventAmutot");
		// The flag only records whether the pointer exists; the pointed-to object is never read
		// here.
		if(eventAmutaObject!=null){
			this.isHebrewAmuta = true;
		}else{
			this.isHebrewAmuta = false;
		}
		// Kept so a caller can tell which Parse class the row came from.
		this.className = object.getClassName();
	}
	
}
