import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;

public class StartExternalProgram extends WizardAction
{
    private String programName = null;
    private String result = null;
    private String errorMessage = null;

  /**
   * Resolves the program name, splits it at spaces, tabs and line breaks into the command and its
   * arguments, and starts it without waiting for it to end. The program's input is closed and its
   * output discarded, so no pipe to it stays open. An IOException from the start is printed and
   * kept in errorMessage, not rethrown, so the wizard carries on.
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
          String[] command = resolvedProgramName.trim().split("[ \t\n\r\f]+");
          new ProcessBuilder(command).redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD).start().getOutputStream().close();

       }
      catch (IOException ioe)
      {
          System.out.println(ioe);
          errorMessage += ioe.getMessage();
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
