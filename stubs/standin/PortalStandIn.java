/*
 * A plain stand-in for Liferay Portal 7.4, the host of this bundle. Embedded
 * Jetty serves the bundle's META-INF/resources, and this servlet plays the portal: it creates the
 * bundle's components, sets their @Reference fields as the component runtime would, keeps sites in
 * memory and drives the components as the portal does.
 */

package standin;

import aQute.bnd.annotation.metatype.Configurable;
import aQute.bnd.annotation.metatype.Meta;

import as.asac.modules.product.navigation.control.menu.DataProductNavigationControlMenuEntry;
import as.asac.modules.sitesettings.configuration.AsacSiteConfigurationCategory;
import as.asac.modules.sitesettings.configuration.AsacSiteContentsConfiguration;
import as.asac.modules.sitesettings.configuration.AsacSiteContentsConfigurationFormRenderer;

import com.liferay.frontend.taglib.servlet.taglib.util.JSPRenderer;
import com.liferay.portal.configuration.metatype.annotations.ExtendedObjectClassDefinition;
import com.liferay.portal.configuration.module.configuration.ConfigurationProvider;
import com.liferay.portal.kernel.exception.NoSuchGroupException;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.service.GroupLocalService;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;

public class PortalStandIn extends HttpServlet {

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0])).join();
	}

	public static Server start(int port) throws Exception {
		Server server = new Server(new InetSocketAddress("localhost", port));

		ServletContextHandler servletContextHandler = new ServletContextHandler(
			ServletContextHandler.SESSIONS);

		servletContextHandler.addEventListener(
			ContainerInitializer.asContextListener(new JettyJasperInitializer()));
		servletContextHandler.addServlet(JettyJspServlet.class, "*.jsp");
		servletContextHandler.addServlet(
			new ServletHolder(new PortalStandIn(servletContextHandler.getServletContext())), "/");
		servletContextHandler.setAttribute(
			ServletContext.TEMPDIR, Files.createTempDirectory("jsp").toFile());
		servletContextHandler.setClassLoader(PortalStandIn.class.getClassLoader());
		servletContextHandler.setResourceBase(
			PortalStandIn.class.getResource("/META-INF/resources").toExternalForm());

		server.setHandler(servletContextHandler);

		server.start();

		return server;
	}

	public PortalStandIn(ServletContext servletContext) throws Exception {
		for (long siteId : new long[] {20121, 20122}) {
			_typeSettings.put(siteId, "");
		}

		GroupLocalServiceUtil.setService(
			_proxy(
				GroupLocalService.class,
				(proxy, method, args) -> {
					long groupId = (Long)args[0];

					if (!_typeSettings.containsKey(groupId)) {
						throw new NoSuchGroupException("No site " + groupId);
					}

					if (method.getName().equals("updateGroup")) {
						_typeSettings.put(groupId, (String)args[1]);
					}

					return _getGroup(groupId);
				},
				"getGroup", "updateGroup"));

		ConfigurationProvider configurationProvider = _proxy(
			ConfigurationProvider.class,
			(proxy, method, args) -> Configurable.createConfigurable(
				(Class<?>)args[0], _configurations.getOrDefault(args[1], Collections.emptyMap())),
			"getGroupConfiguration");

		_inject(_controlMenuEntry, servletContext);
		_inject(_formRenderer, servletContext, new JSPRenderer(), configurationProvider);
	}

	@Override
	protected void service(
			HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
		throws IOException, ServletException {

		httpServletRequest.getSession();

		// Company administrator rights come from a companyAdmin request parameter rather than from
		// the user's roles. isCompanyAdmin is the only permission check this checker answers.
		boolean companyAdmin = Boolean.parseBoolean(httpServletRequest.getParameter("companyAdmin"));

		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setPermissionChecker(
			_proxy(PermissionChecker.class, (proxy, method, args) -> companyAdmin, "isCompanyAdmin"));

		String groupId = httpServletRequest.getParameter("groupId");

		if (groupId != null) {
			themeDisplay.setScopeGroupId(Long.parseLong(groupId));
		}

		httpServletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);

		httpServletResponse.setContentType("text/html; charset=UTF-8");

		PrintWriter printWriter = httpServletResponse.getWriter();

		try {
			if (httpServletRequest.getServletPath().equals("/control-menu")) {
				printWriter.println("<ul class=\"control-menu-nav\">");

				if (_controlMenuEntry.isShow(httpServletRequest)) {
					_controlMenuEntry.includeIcon(httpServletRequest, httpServletResponse);
				}

				printWriter.println("</ul>");
			}
			else if (httpServletRequest.getServletPath().equals("/site-settings") &&
					 (themeDisplay.getScopeGroup() != null)) {

				if (httpServletRequest.getMethod().equals("POST")) {
					_configurations.put(
						themeDisplay.getScopeGroupId(),
						_formRenderer.getRequestParameters(httpServletRequest));
				}

				_renderConfigurationScreen(httpServletRequest, httpServletResponse, printWriter);
			}
			else {
				httpServletResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		}
		catch (Exception exception) {
			throw new ServletException(exception);
		}
	}

	private static void _inject(Object component, Object... references) throws Exception {
		for (Field field : component.getClass().getDeclaredFields()) {
			for (Object reference : references) {
				// Every non-static field whose type accepts one of the given objects is set,
				// whether annotated or not, unlike Declarative Services, which sets only
				// @Reference fields.
				if (!Modifier.isStatic(field.getModifiers()) && field.getType().isInstance(reference)) {
					field.setAccessible(true);
					field.set(component, reference);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T _proxy(
		Class<T> clazz, InvocationHandler invocationHandler, String... methodNames) {

		return (T)Proxy.newProxyInstance(
			clazz.getClassLoader(), new Class<?>[] {clazz},
			(proxy, method, args) -> {
				// Any interface method not named here throws UnsupportedOperationException,
				// whereas the portal's own services and models implement every method of their
				// interfaces.
				if (!Arrays.asList(methodNames).contains(method.getName())) {
					throw new UnsupportedOperationException(method.getName());
				}

				return invocationHandler.invoke(proxy, method, args);
			});
	}

	private Group _getGroup(long groupId) {
		return _proxy(
			Group.class,
			(proxy, method, args) -> {
				if (method.getName().equals("getGroupId")) {
					return groupId;
				}

				UnicodeProperties unicodeProperties = new UnicodeProperties(true);

				unicodeProperties.fastLoad(_typeSettings.get(groupId));

				return unicodeProperties;
			},
			"getGroupId", "getTypeSettingsProperties");
	}

	/**
	 * Lists the configurations of the category, as the portal's configuration screen does, each
	 * with its form renderer's output in a form of the screen's own.
	 */
	private void _renderConfigurationScreen(
			HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
			PrintWriter printWriter)
		throws IOException {

		ResourceBundle resourceBundle = ResourceBundle.getBundle("content.Language");

		printWriter.println(
			"<h1>" + resourceBundle.getString("category-section." + _category.getCategorySection()) +
				"</h1>");
		printWriter.println(
			"<h2 id=\"" + _category.getCategoryKey() + "\" class=\"icon-" +
				_category.getCategoryIcon() + "\">" +
					resourceBundle.getString("category." + _category.getCategoryKey()) + "</h2>");

		Class<?> clazz = AsacSiteContentsConfiguration.class;

		Meta.OCD ocd = clazz.getAnnotation(Meta.OCD.class);

		if (!clazz.getAnnotation(ExtendedObjectClassDefinition.class).category().equals(
				_category.getCategoryKey()) ||
			!ocd.id().equals(_formRenderer.getPid())) {

			return;
		}

		printWriter.println("<h3>" + resourceBundle.getString(ocd.name()) + "</h3>");
		printWriter.println("<form method=\"post\">");

		_formRenderer.render(httpServletRequest, httpServletResponse);

		printWriter.println("<button type=\"submit\">Save</button></form>");
	}

	private final AsacSiteConfigurationCategory _category = new AsacSiteConfigurationCategory();
	private final Map<Long, Map<String, Object>> _configurations = new ConcurrentHashMap<>();
	private final DataProductNavigationControlMenuEntry _controlMenuEntry =
		new DataProductNavigationControlMenuEntry();
	private final AsacSiteContentsConfigurationFormRenderer _formRenderer =
		new AsacSiteContentsConfigurationFormRenderer();
	private final Map<Long, String> _typeSettings = new ConcurrentHashMap<>();

}
