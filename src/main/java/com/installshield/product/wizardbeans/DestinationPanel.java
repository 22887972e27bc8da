/*
 * Wizard panel where the user chooses the install directory. initialize reads the product bean's
 * absoluteInstallLocation, resolves it and shows it in a DirectoryInputComponent. When the field
 * fires an action or the panel is left, validateDestination checks the choice; if it passes,
 * updateProductTree stores it as installLocation. Validation proves the path writable by creating
 * its missing directories and deleting them again, and asks whether a missing directory should be
 * created, keeping a "yes" answer in the wizard services. execute later reads the location back
 * and creates the directory only when that stored answer is "yes".
 */
package com.installshield.product.wizardbeans;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.Spacing;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.DirectoryInputComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

public class DestinationPanel extends ExtendedWizardPanel implements
	ActionListener {
	private String productURL = "/product.xml";
	private DirectoryInputComponent destinationField = null;
	private FileService fileService = null;
	private WizardUI ui = null;
	private static final String YES = "$L(com.installshield.wizard.i18n.WizardResources, yes)";
	private static final String NO = "$L(com.installshield.wizard.i18n.WizardResources, no)";
	private static final String CREATE_DIR = "createDirectoryResponse";
	private static final String YES_RESPONSE = "yes";
	private static final String NO_RESPONSE = "no";
	/**
	 * The last path that passed the writability check. Choosing it again is accepted at once,
	 * without asking again about creating it.
	 */
	private String destinationToCreate = "";
		
	public DestinationPanel() {
		super();		
		setDescription("$L(com.installshield.product.i18n.ProductResources, DestinationPanel.description, $P(displayName))");		
	}
	
	public void actionPerformed(ActionEvent e) {
		if (validateDestination()) {
			updateProductTree(destinationField.getDirectoryName());
		}
	}	
	
    public void build(WizardBuilderSupport builder) {
    	builder.putRequiredService("productService");
    	builder.putRequiredService("fileService");
    }   
    
   	private void createDirs(String directoryName, FileService fileService) 
	throws IOException, ServiceException {
		
		Stack missing = new Stack();
		String path = directoryName;
		
		// Walks up from the chosen path, pushing each missing directory until an existing ancestor
		// is found or getParent returns null. For /opt/a/b with only /opt present, the stack holds
		// /opt/a/b and then /opt/a.
		while (path != null) {
			
			if (!fileService.fileExists(path)) {
				// push the stack with this one
				missing.push(path);
			} else {
				break;
			}
			path = fileService.getParent(path);
		}
		
		// Nothing is missing, so the directory itself exists and only its writability decides.
		if (missing.isEmpty() && directoryName != null) {
			
			if (fileService.isDirectoryWritable(directoryName)) {
				
				return;
			}
			else {
			
				throw new IOException("Directory exists and its read-only");
			}
				
		}
		
		Vector createdDirs = new Vector();
        
    // first create all the directories that are missing to check for permissions;
    // the created ones are deleted again afterwards
		while(!missing.isEmpty()) {
			String dirToCreate = (String) missing.pop();
			
			if (!fileService.fileExists(dirToCreate)) {
				fileService.createDirectory(dirToCreate);
				createdDirs.addElement(dirToCreate);
			} else {
			    if (!fileService.isDirectoryWritable(dirToCreate)) {
			        throw new IOException("Directory is read-only");
			    }
			}		
		}
		
		// delete the directories
		for (int i = createdDirs.size() - 1; i >= 0; i--) {
		    if (fileService.fileExists((String)createdDirs.elementAt(i))) {
		        fileService.deleteDirectory((String)createdDirs.elementAt(i));
		    }
		}
	}
	
	protected void createUI(WizardBeanEvent e) {
		super.createUI(e);
		
		// Keeps the wizard UI for nextButtonEnabled, which acts only on an AWTWizardUI.
		// destinationField must already have been built by initialize.
		ui = e.getUserInterface();
		
		destinationField.createComponentUI();
	}
	
	public void execute(WizardBeanEvent e) {
		try {
			// first get the service
			ProductService productService = (ProductService)getService("productService");

			
			String installLocation = (String) 
				productService.getProductBeanProperty(productURL, null,
					"absoluteInstallLocation");
			
			fileService = (FileService)getService("fileService");
			
			String installDirectory = "";
			
			if (installLocation != null) {				
				installDirectory = resolveString(installLocation);
			}
			
			boolean dirExists = false;
			String selectedDirectory = "";
			
			selectedDirectory = installDirectory;
			
			// A blank location skips all work. A missing directory is created only if validation
			// stored "yes" under createDirectoryResponse. A ServiceException is logged, not
			// rethrown.
			if (selectedDirectory.trim().length() > 0 && !selectedDirectory.equals("")) {		
			
				dirExists = fileService.fileExists(selectedDirectory);
			
				if (!dirExists)	{
					
					if (getWizard().getServices().getValue(CREATE_DIR) != null
					&& ((String)getWizard().getServices().getValue(CREATE_DIR)).equals(YES_RESPONSE)) {
						fileService.createDirectory(selectedDirectory);
					}
				}	
			}						
		}
        catch (ServiceException ex) {
        	
        	logEvent(this, "err", ex);
		}
	}	
	
	public  Frame getParentFrame(Component comp) {
		if (comp == null) {
			return null;
		}
		
		Container container = comp.getParent();
		
		if (container == null) {
			return null;
		}
		
		if (container instanceof Frame) {
			return (Frame) container;
		}
		
		// Recurses up the container chain to the nearest Frame and returns null if the chain ends
		// first. The directory chooser receives this frame, or null, as its parent.
		return getParentFrame(container);
	}
	
	protected void initialize() {
		super.initialize();		
		
		String installLocation = "";
		try {
			ProductService productService = 
				(ProductService)getService("productService");
				
			installLocation = (String) productService.getProductBeanProperty(productURL, null,
				"absoluteInstallLocation");						
		}
		catch (ServiceException e) {
			logEvent(this, "err", e);
		}		
		
		try {
			fileService = (FileService)getService("fileService");
		}
		catch (ServiceException e) {
			logEvent(this, "err", e);
		}
		
		String installDirectory = "";
		
		if (installLocation != null) {				
			installDirectory = resolveString(installLocation);								
		}		
		
		// presentation for bean UI
		Panel mainPanel = new Panel(new ColumnLayout());		
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		
		mainPanel.add(Spacing.createVerticalSpacing(10));

		destinationField = new DirectoryInputComponent(installDirectory, getParentFrame(getContentPane()), fileService);
		destinationField.addActionListener(this);
		
		mainPanel.add(destinationField, ColumnConstraints.createHorizontalFill());
	}		
	
	private boolean isDirectoryWritable(String directoryName, FileService fileService) {
			
		try {
			// try creating directories and then if created correctly we delete it
			// if it does not delete them throw an error
			createDirs(directoryName, fileService);
			
			return true;
		}
		catch (Exception e) {
			// Any exception from the trial creation, including the read-only cases, is logged as a
			// warning and counts as not writable.
			logEvent(this, "wrn", e);
			
			return false;
		}
	}
	
	private String mapResponse(String response) {
		String responseBack = NO_RESPONSE;
		
		// Compares the answer against the resolved yes and no labels offered as choices; any other
		// answer maps to "no".
		if (response.equals(resolveString(YES))) {
			responseBack = YES_RESPONSE;
		}
		else if (response.equals(resolveString(NO))) {
			responseBack = NO_RESPONSE;
		}
		
		return responseBack;
	}
	
	private void nextButtonEnabled(boolean b) {		
		if (ui != null && ui instanceof AWTWizardUI) 
			((AWTWizardUI) ui).getNavigationController().next()
			.setEnabled(b);
	}	
	
	public boolean queryExit(WizardBeanEvent evt) {
		boolean valid = true;
		
		// Before initialize has built the field, exit is allowed unchecked. Otherwise leaving
		// needs a valid destination, which is then stored.
		if (destinationField != null) {
			valid = validateDestination();
			
			if (valid) {
				updateProductTree(destinationField.getDirectoryName());
			}
		}
		
		return valid;
	}
	
	private void updateProductTree(String newValue) {
		try {
			ProductService productService = (ProductService)getService("productService");
			
			productService.setProductBeanProperty(productURL, null, "installLocation", 
			resolveString(newValue));
		}
		catch (ServiceException e) {
			logEvent(this, "err", e);
		}		
	}
	
	private boolean validateDestination() {
		// validate the bean			
			
		if (destinationField == null) {
			throw new Error();
		}
		
		String selectedDirectory = "";
		selectedDirectory = destinationField.getDirectoryName();
		
		boolean dirExists = false;
			
		if (selectedDirectory.trim().length() > 0 && !selectedDirectory.equals("")) {
				try {
					// A path that fails the trial creation gets a message with only an OK choice
					// and is rejected whatever the user does.
					if (!isDirectoryWritable(selectedDirectory, fileService)) {
						
						String errorMsg = LocalizedStringResolver.resolve(
							"com.installshield.product.i18n.ProductResources",
							"notWritable",
							new String[] {selectedDirectory});
						
						String okResponse = "$L(com.installshield.wizard.i18n.WizardResources, ok)";
						
						try {
							getWizard().getServices().getUserInput(LocalizedStringResolver.resolve(
							"com.installshield.product.i18n.ProductResources",
							"DestinationPanel.createTheDirectory"),
							errorMsg,
							new Object[] {
								resolveString(okResponse)},
							resolveString(okResponse));
						}
						catch (ServiceException e) {
							logEvent(this, "err", e);
						}					
							
						return false;
					}			
				
					// destinationToCreate is set before the existence test. An existing directory,
					// or a missing one the user agrees to create, is therefore accepted straight
					// away next time, while a "no" answer clears it so the question is asked
					// again.
					if (selectedDirectory.equals(destinationToCreate)) {
						// valid and ready to go
						return true;
					}	
					
					destinationToCreate = selectedDirectory;
					
					dirExists = fileService.fileExists(selectedDirectory);
					
					if (!dirExists) {
						String dirMessageTemplate = LocalizedStringResolver.resolve(
							"com.installshield.product.i18n.ProductResources",
							"DestinationPanel.directoryNotExist");
						
						String mapResponseResult = null;
						
						// A stored answer is reused without prompting, so after one "yes" any
						// later missing directory that passes the writability check is accepted
						// without asking.
						if (getWizard().getServices().getValue(CREATE_DIR) != null) {
							mapResponseResult =
								(String)getWizard().getServices().getValue(CREATE_DIR);
						}
						else {	
								
							mapResponseResult = mapResponse((String)getWizard().getServices().getUserInput(LocalizedStringResolver.resolve(
							"com.installshield.product.i18n.ProductResources",
							"DestinationPanel.createTheDirectory"),
							dirMessageTemplate,
							new Object[] {
								resolveString(YES),
								resolveString(NO)},
							resolveString(YES)));
						}
						
						if (mapResponseResult.equals(YES_RESPONSE)) {		
							getWizard().getServices().setValue(CREATE_DIR, mapResponseResult);
							return true;							
						}
						else {	
							destinationToCreate = "";
						}
					}
					else {				
						return true;
					}
				}
				catch (ServiceException e)	{
					// Service failures during validation are logged and reject the path.
					logEvent(this, "err", e);
				}								
		}
		
		return false;
	}	
	
}
