import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.IOException;

public class StartExternalProgram extends WizardAction
{
    private String programName = null;
    private String result = null;
    private String errorMessage = null;

  /**
   * Resolves the program name and starts it without waiting for it to end. An IOException from
   * exec is printed and not rethrown, so the wizard carries on.
   */
  public void execute(WizardBeanEvent evt)
  {
      try
      {
          String resolvedProgramName = resolveString(getProgramName());
          if (resolvedProgramName.indexOf("chmod") != -1)
          {
            System.out.println("Updating file permissions");
          }
          Runtime.getRuntime().exec(resolvedProgramName);

       }
      catch (IOException ioe)
      {
          System.out.println(ioe);
      }
  }

  public String getErrorMessage()
  {
      return this.errorMessage;
  }

  public String getProgramName()
  {
      return programName;
  }

  public String getResult()
  {
     return result;
  }

  /**
   * Until this runs, getResult and getErrorMessage return null.
   */
  public void initializeWizardBean(WizardBeanEvent event)
  {
      result = "";
      errorMessage = "ERROR: ";
  }

  public void setProgramName(String newProgramName)
  {
      this.programName = newProgramName;
  }
}
