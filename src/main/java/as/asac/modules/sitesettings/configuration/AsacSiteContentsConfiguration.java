/*
 * Defines a site-scoped configuration in the Asac category holding one optional string,
 * typeSettingsProperties, which defaults to empty.
 */
package as.asac.modules.sitesettings.configuration;

import aQute.bnd.annotation.metatype.Meta;

import com.liferay.portal.configuration.metatype.annotations.ExtendedObjectClassDefinition;

@ExtendedObjectClassDefinition(
	category = AsacSiteConfigurationCategory.CATEGORY_KEY,
	scope = ExtendedObjectClassDefinition.Scope.GROUP,
	strictScope = true
)
@Meta.OCD(
	id = AsacSiteContentsConfiguration.PID,
	localization = "content/Language", name = "asacsitecontents-configuration-name"
)
public interface AsacSiteContentsConfiguration {

	/**
	 * The form renderer returns this same PID from getPid, which is how the custom form is tied to
	 * this configuration.
	 */
	public static final String PID =
			"as.asac.modules.sitesettings.configuration.AsacSiteContentsConfiguration";

	@Meta.AD(deflt = "",
            name = "typeSettingsProperties",
            type = Meta.Type.String,
            required = false)
    public String typeSettingsProperties();


}
