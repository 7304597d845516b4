/*
 * Supplies a custom form for the site contents configuration. render puts the current site's
 * stored configuration on the request and includes contents.jsp from a named web bundle. On save,
 * getRequestParameters copies every request parameter named TypeSettingsProperties--key-- into the
 * current site's type settings and writes them to the group at once. It then returns the resulting
 * properties string as the configuration value.
 */
package as.asac.modules.sitesettings.configuration;

import com.liferay.configuration.admin.display.ConfigurationFormRenderer;
import com.liferay.frontend.taglib.servlet.taglib.util.JSPRenderer;
import com.liferay.portal.configuration.module.configuration.ConfigurationProvider;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(
        immediate = true,
        service = ConfigurationFormRenderer.class
)
public class AsacSiteContentsConfigurationFormRenderer
        implements ConfigurationFormRenderer {

    @Override
    public String getPid() {
        return AsacSiteContentsConfiguration.PID;
    }

    @Override
    public Map<String, Object> getRequestParameters(HttpServletRequest httpServletRequest) {
        // This assumes the portal has set the theme display attribute; without it the next line
        // throws a NullPointerException.
        ThemeDisplay themeDisplay = (ThemeDisplay) httpServletRequest.getAttribute(
                WebKeys.THEME_DISPLAY);

        Group group = themeDisplay.getScopeGroup();

        // Starts from the site's existing type settings, so keys absent from the request keep
        // their stored values in the string written back.
        UnicodeProperties unicodeProperties = group.getTypeSettingsProperties();

        Set<Map.Entry<String, String[]>> entries = httpServletRequest.getParameterMap().entrySet();
        for(Map.Entry<String, String[]> entry: entries){
            _log.debug("key:" + entry.getKey() + " -> " + ListUtil.fromArray(entry.getValue()));
            if(entry.getKey().startsWith("TypeSettingsProperties--") && entry.getKey().endsWith("--")){
                // For example, TypeSettingsProperties--color-- loses its prefix to become color--,
                // and replaceLast then drops the trailing dashes to leave color.
                String paramKey =  StringUtil.replaceLast(StringUtil.replace(entry.getKey(),"TypeSettingsProperties--",""),"--","");
                // When a parameter carries several values, they are merged into one
                // comma-separated string, so a and b become a,b.
                String value = StringUtil.merge(entry.getValue());
                _log.debug("paramKey: " + paramKey + " value:" + value);
                unicodeProperties.put(paramKey, value);
            }
        }

        // Captured once here so the returned value matches the string written to the group below.
        final String typeSettingsProperties = unicodeProperties.toString();

        _log.debug("getRequestParameters");

        try {
            // A PortalException from the update is logged and rethrown as an unchecked
            // SystemException, so the save fails instead of returning values that were not stored.
            GroupLocalServiceUtil.updateGroup(group.getGroupId(), unicodeProperties.toString());
        } catch (PortalException e) {
            _log.error(e);
            throw new SystemException(e);
        }
        // Only the typeSettingsProperties key is returned, matching the single attribute of the
        // configuration interface.
        return new HashMap<String, Object>() {{
            put("typeSettingsProperties", typeSettingsProperties);
        }};
    }

    @Override
    public void render(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException {
        _log.debug("render");
        try {
            ThemeDisplay themeDisplay = (ThemeDisplay) httpServletRequest.getAttribute(
                    WebKeys.THEME_DISPLAY);

            // The site's configuration is stored under the interface's class name, so the JSP can
            // read it from the request.
            httpServletRequest.setAttribute(
                    AsacSiteContentsConfiguration.class.getName(),
                    _configurationProvider.getGroupConfiguration(
                            AsacSiteContentsConfiguration.class,
                            themeDisplay.getScopeGroupId()));

            _jspRenderer.renderJSP(
                    _servletContext, httpServletRequest, httpServletResponse,
                    "/sitesettings/contents.jsp");
        } catch (Exception exception) {
            // Any failure in the configuration lookup or in rendering surfaces as an IOException,
            // the only checked exception render declares.
            throw new IOException("Unable to render /sitesettings/contents.jsp", exception);
        }
    }

    @Reference
    private JSPRenderer _jspRenderer;

    @Reference
    private ConfigurationProvider _configurationProvider;

    /**
     * The context comes from the as.asac.lportal web bundle, which is where contents.jsp is looked
     * up; unbind set to "-" declares no unbind method.
     */
    @Reference(
            target = "(osgi.web.symbolicname=as.asac.lportal)",
            unbind = "-"
    )
    private ServletContext _servletContext;

    private static final Log _log = LogFactoryUtil.getLog(AsacSiteContentsConfigurationFormRenderer.class);

}
