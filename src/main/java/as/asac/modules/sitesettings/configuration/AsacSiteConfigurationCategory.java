/*
 * Registers a configuration category keyed asac-configuration, shown in the Asac section of the
 * settings UI with a question-circle icon.
 */
package as.asac.modules.sitesettings.configuration;

import com.liferay.configuration.admin.category.ConfigurationCategory;

import org.osgi.service.component.annotations.Component;

@Component(
	service = ConfigurationCategory.class
)
public class AsacSiteConfigurationCategory implements ConfigurationCategory {

	public static final String CATEGORY_ICON = "question-circle";

	/**
	 * AsacSiteContentsConfiguration names this key as its category, so changing it detaches that
	 * configuration from this category.
	 */
	public static final String CATEGORY_KEY = "asac-configuration";

	public static final String CATEGORY_SECTION = "Asac";

	@Override
	public String getCategoryKey() {
		return CATEGORY_KEY;
	}

	@Override
	public String getCategorySection() {
		return CATEGORY_SECTION;
	}

	@Override
	public String getCategoryIcon() {
		return CATEGORY_ICON;
	}
}
