/*
 * Checks how StringResolver expands $ references in text. It covers a system property name,
 * registered methods with comma-separated and nested arguments, the L method that reads a resource
 * bundle, and dollars that are not followed by a name. The last test checks the line
 * GenericProgress builds from its description, detail and percent.
 */
package com.installshield.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringResolverTest
{
	private StringResolver resolver = new StringResolver();

	@Test
	void propertyKeepsTheTextAfterIt()
	{
		System.setProperty("test.product", "Browser");
		// The property name ends at the space, so " now" is kept.
		assertEquals("Install Browser now", resolver.resolve("Install $test.product now"));
		// A call with no name before the parenthesis becomes an error marker, and the text after
		// it is still kept.
		assertEquals("!ERROR missing method name!(x) a b", resolver.resolve("$(x) a b"));
	}

	@Test
	void registeredMethodGetsBothArgumentsResolved()
	{
		resolver.addMethod(new StringResolverMethod()
		{
			public String getName() { return "join"; }
			public String invoke(String[] args) { return String.join("|", args); }
		});
		// The inner call resolves first, to b|c, and the outer join then gets a and b|c; the space
		// after the comma is not part of an argument.
		assertEquals("x a|b|c y", resolver.resolve("x $join(a, $join(b, c)) y"));
	}

	@Test
	void localizedMethodReadsTheBundle()
	{
		resolver.addMethod(new LocalizedStringResolver());
		assertEquals("Yes", resolver.resolve("$L(com.installshield.wizard.i18n.WizardResources, yes)"));
		assertEquals("42%", resolver.resolve("$L(com.installshield.wizard.i18n.WizardResources, percentCompleteAt, 42)"));
	}

	@Test
	void dollarBeforeNoNameStaysText()
	{
		// A doubled dollar gives one dollar, and a dollar followed by a comma stays as it is.
		assertEquals("5$ a $, b", resolver.resolve("5$$ a $, b"));
	}

	@Test
	void progressTextJoinsDescriptionDetailAndPercent()
	{
		GenericProgress progress = new GenericProgress();
		progress.setStatusDescription("Copying");
		progress.setStatusDetail("a.txt");
		progress.setPercentComplete(2, 3);
		// 2 of 3 is 66.67%, which shows as 66, so the percent is truncated rather than rounded.
		assertEquals("Copying - a.txt (66%)", progress.toString());
	}
}
