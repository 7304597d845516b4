/*
 * Holds portlet ID strings for built-in Liferay portlets, so other code can refer to those
 * portlets through named constants.
 */
package as.asac.modules.portlet;

public class PortletConstants {

	// Liferay WEB
	public static final String SITE_NAVIGATION_MENU="com_liferay_site_navigation_menu_web_portlet_SiteNavigationMenuPortlet";

	// Liferay ASSET
	public static final String ASSET_PUBLISHER="com_liferay_asset_publisher_web_portlet_AssetPublisherPortlet";
	
	//Liferay DOCUMENT
	public static final String IGDISPLAY="com_liferay_document_library_web_portlet_IGDisplayPortlet";
	
}
