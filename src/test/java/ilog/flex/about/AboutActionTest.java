package ilog.flex.about;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Runs inside the real workbench through Tycho's UI harness.
 */
public class AboutActionTest {
    
    @Test
    public void initTakesTheWorkbenchWindowAndRefusesNull() {
        AboutAction action = new AboutAction();
        action.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        assertThrows(IllegalArgumentException.class, () -> action.init(null));
    }
}
