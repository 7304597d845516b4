package standin;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.service.GroupLocalService;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the bundle's components through the portal stand-in over HTTP, as a browser would.
 */
public class PortalJobsTest {

	@BeforeClass
	public static void setUpClass() throws Exception {
		// Port 0 lets the system pick a free port, and _fetch builds its URLs from the server's
		// actual URI.
		_server = PortalStandIn.start(0);
	}

	@AfterClass
	public static void tearDownClass() throws Exception {
		_server.stop();
	}

	@Test
	public void testBundleCarriesMetatypeAndExportsPortletConstants()
		throws Exception {

		// The path is relative to the working directory, so the bundle must already be built into
		// target/classes.
		String manifest = _read("target/classes/META-INF/MANIFEST.MF");

		Assert.assertTrue(
			manifest.contains("Bundle-SymbolicName: as.asac.lportal"));
		Assert.assertTrue(
			manifest.contains("Export-Package: as.asac.modules.portlet;"));
		Assert.assertFalse(manifest.contains("jakarta"));

		String metatype = _read(
			"target/classes/OSGI-INF/metatype/as.asac.modules.sitesettings." +
				"configuration.AsacSiteContentsConfiguration.xml");

		Assert.assertTrue(metatype.contains("localization=\"content/Language\""));
		Assert.assertTrue(
			metatype.contains("name=\"asacsitecontents-configuration-name\""));
		Assert.assertTrue(metatype.contains("id=\"typeSettingsProperties\""));
	}

	@Test
	public void testConfigurationScreenOfNewSite() throws Exception {
		// Site 20122 starts with empty type settings, so only the headings are expected and no
		// input fields.
		String screen = _fetch("site-settings?groupId=20122", null);

		Assert.assertTrue(screen.contains("<h1>Asac</h1>"));
		Assert.assertTrue(
			screen.contains(
				"id=\"asac-configuration\" class=\"icon-question-circle\">" +
					"Asac Configuration</h2>"));
		Assert.assertTrue(screen.contains("<h3>Site Contents</h3>"));
		Assert.assertFalse(screen.contains("<input"));
	}

	@Test
	public void testControlMenuShowsDataToCompanyAdministratorsOnly()
		throws Exception {

		Assert.assertTrue(
			_fetch("control-menu?companyAdmin=true", null).contains(
				"<li class=\"control-menu-nav-item\">"));
		Assert.assertFalse(
			_fetch("control-menu", null).contains("control-menu-nav-item"));
	}

	@Test
	public void testSaveMergesPostedTypeSettingsIntoSite() throws Exception {
		// The form posts color twice, an encoded title of "A" <&>, a key without the prefix and a
		// key with only one dash after the prefix. Only the two fully prefixed keys should reach
		// the site, with the repeated color joined as red,blue.
		String screen = _fetch(
			"site-settings?groupId=20121",
			"TypeSettingsProperties--color--=red&TypeSettingsProperties--color--" +
				"=blue&TypeSettingsProperties--title--=%22A%22+%3C%26%3E&" +
					"other=1&TypeSettingsProperties-size--=2");

		Assert.assertTrue(
			screen.contains(
				"name=\"TypeSettingsProperties--color--\" type=\"text\" " +
					"value=\"red,blue\""));
		Assert.assertFalse(screen.contains("other"));
		Assert.assertFalse(screen.contains("size"));

		// This save sends only color, yet the earlier title is still expected below, so posted
		// keys are merged into the existing settings rather than replacing them.
		screen = _fetch(
			"site-settings?groupId=20121",
			"TypeSettingsProperties--color--=green");

		Assert.assertTrue(screen.contains("value=\"green\""));
		Assert.assertTrue(
			screen.contains(
				"name=\"TypeSettingsProperties--title--\" type=\"text\" " +
					"value=\"&quot;A&quot; &lt;&amp;&gt;\""));

		GroupLocalService groupLocalService = GroupLocalServiceUtil.getService();

		GroupLocalServiceUtil.setService(
			(GroupLocalService)Proxy.newProxyInstance(
				getClass().getClassLoader(),
				new Class<?>[] {GroupLocalService.class},
				(proxy, method, args) -> {
					if (args.length > 1) {
						throw new PortalException();
					}

					return method.invoke(groupLocalService, args);
				}));

		// A failed save may answer with a status other than 200, which makes _fetch throw
		// AssertionError. That error is ignored because only the site's state afterwards is
		// checked.
		try {
			_fetch("site-settings?groupId=20122", "TypeSettingsProperties--a--=b");
		}
		catch (AssertionError assertionError) {
		}
		finally {
			GroupLocalServiceUtil.setService(groupLocalService);
		}

		Assert.assertFalse(
			_fetch("site-settings?groupId=20122", null).contains("<input"));
	}

	private static String _fetch(String path, String form) throws Exception {
		HttpURLConnection httpURLConnection =
			(HttpURLConnection)new URL(_server.getURI() + path).openConnection();

		if (form != null) {
			httpURLConnection.setDoOutput(true);

			try (OutputStream outputStream =
					httpURLConnection.getOutputStream()) {

				outputStream.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}

		Assert.assertEquals(
			HttpURLConnection.HTTP_OK, httpURLConnection.getResponseCode());

		try (Scanner scanner = new Scanner(
				httpURLConnection.getInputStream(), "UTF-8")) {

			// The \A delimiter matches only at the start of input, so next() returns the entire
			// body as one token.
			return scanner.useDelimiter("\\A").next();
		}
	}

	private static String _read(String path) throws Exception {
		return new String(
			Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	private static Server _server;

}
