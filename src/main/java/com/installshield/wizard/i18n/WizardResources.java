package com.installshield.wizard.i18n;

import java.util.ListResourceBundle;

/**
 * English text of the wizard's buttons, questions and progress. {0} is filled in by MessageFormat.
 */
public class WizardResources extends ListResourceBundle
{
	static final Object[][] contents = {
		{ "yes", "Yes" },
		{ "yesToAll", "Yes to All" },
		{ "no", "No" },
		{ "noToAll", "No to All" },
		{ "ok", "OK" },
		{ "cancel", "Cancel" },
		{ "cancelQuestion", "Do you want to cancel the installation?" },
		{ "back", "< Back" },
		{ "next", "Next >" },
		{ "percentCompleteAt", "{0}%" } };

public Object[][] getContents()
{
	return contents;
}
}
