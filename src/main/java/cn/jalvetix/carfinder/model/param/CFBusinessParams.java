/*
 * Builds the cooperation submission request, carrying a message, a contact way, a contact person
 * and a company name.
 */
package cn.jalvetix.carfinder.model.param;

public class CFBusinessParams extends CFHttpParams {
	public CFBusinessParams(String message, String contact_way, String contact_person,String company_name) {
		setParam("uri", "/cf/cooperation/submit");
		setParam("message",message);
		setParam("contact_way",contact_way);
		setParam("contact_person",contact_person);
		setParam("company_name",company_name);
	}
}
