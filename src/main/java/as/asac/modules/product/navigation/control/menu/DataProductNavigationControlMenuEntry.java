/*
 * Registers a Liferay control-menu entry in the user category whose icon is rendered from a JSP.
 * The entry shows only for company administrators. The JSP is resolved against a servlet context
 * bound from a named web bundle rather than from this class's own bundle.
 */
package as.asac.modules.product.navigation.control.menu;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.product.navigation.control.menu.BaseJSPProductNavigationControlMenuEntry;
import com.liferay.product.navigation.control.menu.ProductNavigationControlMenuEntry;
import com.liferay.product.navigation.control.menu.constants.ProductNavigationControlMenuCategoryKeys;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Immediate activation registers the entry as soon as the bundle starts, and the order value of 1
 * sets its position among the other entries in the user category.
 */
@Component(
	immediate = true,
	property = {
		"product.navigation.control.menu.category.key=" + ProductNavigationControlMenuCategoryKeys.USER,
		"product.navigation.control.menu.entry.order:Integer=1"
	},
	service = ProductNavigationControlMenuEntry.class
)
public class DataProductNavigationControlMenuEntry extends BaseJSPProductNavigationControlMenuEntry implements ProductNavigationControlMenuEntry {

	@Override
	public String getIconJspPath() {
		// The path is relative to the root of the bound web context, so moving icon.jsp within
		// that bundle means changing this string.
		return  "/product-navigation/product-navigation-control-menu-web/data/icon.jsp";
	}

	@Override
	public boolean isShow(HttpServletRequest request) throws PortalException {
		// This relies on the portal having set the theme display attribute on the request; without
		// it the next line throws a NullPointerException.
		ThemeDisplay themeDisplay =(ThemeDisplay)request.getAttribute(WebKeys.THEME_DISPLAY);
		PermissionChecker permissionChecker = themeDisplay.getPermissionChecker();
		// Only company administrators see the entry; every other user gets false.
		if(permissionChecker.isCompanyAdmin()){
			return true;
		}else{
			return false;
		}
	}

	// The base class uses this context to include the icon JSP.
	@Override
	protected ServletContext getServletContext() {
		return _servletContext;
	}

	// Binds the web bundle with this symbolic name, so the icon JSP path is looked up there, in
	// this bundle's own web context.
	@Reference(target = "(osgi.web.symbolicname=as.asac.lportal)")
	private ServletContext _servletContext;
}
