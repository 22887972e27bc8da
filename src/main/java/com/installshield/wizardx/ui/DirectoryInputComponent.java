package com.installshield.wizardx.ui;

import com.installshield.wizard.service.file.FileService;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionListener;

/**
 * A field for a directory name. Its AWT field is made by createComponentUI, so that it can be made
 * without a display; until then the directory is the initial one. Its action listeners hear Enter
 * in the field.
 */
public class DirectoryInputComponent extends Panel
{
	private String directoryName;
	private TextField field = null;
	private ActionListener listener = null;

	public DirectoryInputComponent( String initialDir, Frame owner, FileService fileService )
	{
		super( new BorderLayout() );
		directoryName = initialDir;
	}

	public void createComponentUI()
	{
		field = new TextField( directoryName );
		field.addActionListener( listener );
		add( field, BorderLayout.CENTER );
	}

	public String getDirectoryName()
	{
		return ( field != null ) ? field.getText() : directoryName;
	}

	public void addActionListener( ActionListener l )
	{
		listener = AWTEventMulticaster.add( listener, l );
	}
}
