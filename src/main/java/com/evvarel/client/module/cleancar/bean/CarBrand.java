/*
 * A serializable holder for one car brand's id, name, logo URL, base64 logo and letter. Each field
 * starts as an empty string rather than null.
 */
package com.evvarel.client.module.cleancar.bean;

import java.io.Serializable;

public class CarBrand implements Serializable {
	private static final long serialVersionUID = -8644477130925037930L;
	public String primary_brand_id = "";
	public String primary_brand_name = "";
	public String primary_brand_logo_url = "";
	public String primary_brand_logo_base64 = "";
	public String primary_brand_letter = "";
}
