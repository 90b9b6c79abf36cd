/*
 * Tests the About action as opened from the workbench Help menu. init accepts the window and
 * rejects null. The menu item opens a modal shell that matches the bundled splash image in size
 * and is centred on the window. Its text starts at the bottom, scrolls up and settles, and a
 * mouse-down on the text or the shell closes it. Each splash test opens the shell through
 * openFromHelpMenu and waits on timed behaviour through pump.
 */
package ilog.flex.about;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.Test;

/**
 * Runs inside the real workbench through Tycho's UI harness, on its UI thread.
 */
@SuppressWarnings("restriction")
public class AboutActionTest {
    
    private final Display display = Display.getCurrent();
    private final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    
    @Test
    public void initTakesTheWorkbenchWindowAndRefusesNull() {
        AboutAction action = new AboutAction();
        action.init(window);
        assertThrows(IllegalArgumentException.class, () -> action.init(null));
    }
    
    @Test
    public void helpMenuItemOpensModalSplashCentredOnTheWindow() throws Exception {
        Shell sh = openFromHelpMenu();
        assertTrue((sh.getStyle() & SWT.APPLICATION_MODAL) != 0);
        // The shell's size must equal this bundled image's size, so the image is read from the
        // plugin bundle itself and disposed once measured.
        Image img = new Image(display, Platform.getBundle("ilog.flex.about").getEntry("elixir_splash.png").openStream());
        assertEquals(img.getBounds().width, sh.getSize().x);
        assertEquals(img.getBounds().height, sh.getSize().y);
        img.dispose();
        Rectangle big = window.getShell().getBounds(), r = sh.getBounds();
        // Centres use integer division on both sides, e.g. a window at x 100 with width 801 and a
        // shell at x 300 with width 401 both give 500.
        assertEquals(big.x + big.width / 2, r.x + r.width / 2);
        assertEquals(big.y + big.height / 2, r.y + r.height / 2);
        sh.close();
    }
    
    @Test
    public void textStartsAtTheBottomScrollsUpAndSettles() throws Exception {
        Shell sh = openFromHelpMenu();
        AboutText text = (AboutText) sh.getChildren()[0];
        TextLayout line = new TextLayout(display);
        line.setText("Licensed materials - Property of Acme");
        // Expected first position: the text's height minus one line's height, so the first line
        // sits at the bottom edge.
        int start = text.getSize().y - line.getBounds().height;
        line.dispose();
        assertTrue(text.height > 0);
        assertEquals(start, text.y);
        // A condition that is never true makes this a plain 1.3-second wait for the scroll timer
        // to move the text.
        pump(() -> false, 1300);
        assertTrue(text.y < start);
        // Waits until the text has scrolled past the top, then until it comes back and stops at
        // 40.
        pump(() -> text.y < 0, 60000);
        pump(() -> text.y == 40, 60000);
        assertEquals(40, text.y);
        sh.close();
    }
    
    @Test
    public void clickOnTextOrShellCloses() throws Exception {
        Shell sh = openFromHelpMenu();
        // notifyListeners sends the mouse-down straight to the listeners, with no real pointer
        // needed.
        sh.getChildren()[0].notifyListeners(SWT.MouseDown, new Event());
        assertTrue(sh.isDisposed());
        sh = openFromHelpMenu();
        sh.notifyListeners(SWT.MouseDown, new Event());
        assertTrue(sh.isDisposed());
        // the pending scroll step now runs on the disposed text
        pump(() -> false, 1300);
    }
    
    /** Runs the Help menu's item as the menu does, and returns the shell it opened. */
    private Shell openFromHelpMenu() {
        SubContributionItem item = (SubContributionItem) ((WorkbenchWindow) window).getMenuBarManager()
            .findUsingPath("help/ilog.flex.about.AboutAction");
        // Snapshot of the open shells, so the one the action adds can be told apart.
        List<Shell> before = Arrays.asList(display.getShells());
        ((ActionContributionItem) item.getInnerItem()).getAction().run();
        Shell[] shells = Arrays.stream(display.getShells()).filter(s -> !before.contains(s)).toArray(Shell[]::new);
        assertEquals(1, shells.length);
        return shells[0];
    }
    
    /** Runs the event loop until done or the time is up; an exception from an event fails the test. */
    private void pump(BooleanSupplier done, long millis) {
        Consumer<RuntimeException> handler = display.getRuntimeExceptionHandler();
        // Rethrowing makes an exception from a dispatched event leave readAndDispatch and fail the
        // test; the finally block restores the old handler.
        display.setRuntimeExceptionHandler(e -> { throw e; });
        try {
            long end = System.currentTimeMillis() + millis;
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    // The 10 ms no-op timer wakes sleep, so the condition and the deadline are
                    // checked again even when no events arrive.
                    display.timerExec(10, () -> {});
                    display.sleep();
                }
            }
        }
        finally {
            display.setRuntimeExceptionHandler(handler);
        }
    }
}
