<%@ page contentType="text/html; charset=UTF-8" %>

<%@ page import="as.asac.modules.sitesettings.configuration.AsacSiteContentsConfiguration" %><%@
page import="com.liferay.portal.kernel.util.HtmlUtil" %><%@
page import="com.liferay.portal.kernel.util.UnicodeProperties" %>

<%@ page import="java.util.Map" %>

<%
AsacSiteContentsConfiguration asacSiteContentsConfiguration = (AsacSiteContentsConfiguration)request.getAttribute(AsacSiteContentsConfiguration.class.getName());

UnicodeProperties typeSettingsProperties = new UnicodeProperties(true);

typeSettingsProperties.fastLoad(asacSiteContentsConfiguration.typeSettingsProperties());

for (Map.Entry<String, String> entry : typeSettingsProperties.entrySet()) {
	String name = HtmlUtil.escapeAttribute("TypeSettingsProperties--" + entry.getKey() + "--");
%>

	<div class="form-group">
		<label for="<%= name %>"><%= HtmlUtil.escape(entry.getKey()) %></label>
		<input class="form-control" id="<%= name %>" name="<%= name %>" type="text" value="<%= HtmlUtil.escapeAttribute(entry.getValue()) %>" />
	</div>

<%
}
%>
