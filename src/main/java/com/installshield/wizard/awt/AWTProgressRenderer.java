package com.installshield.wizard.awt;

import com.installshield.wizard.ProgressRenderer;

import java.awt.Component;

/**
 * A progress renderer whose view the wizard window shows while the action runs.
 */
public interface AWTProgressRenderer extends ProgressRenderer
{
	public Component getComponent();
}
