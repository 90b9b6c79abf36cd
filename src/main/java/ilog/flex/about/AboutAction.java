/*
 * Shows a modal about box whose background is a splash image from the bundle and which holds an
 * AboutText canvas that scrolls its lines upward like credits. After a one-second delay, the
 * display timer calls scroll() repeatedly, moving the text up one pixel per step until all of it
 * has passed the top of the canvas, and then calls done(). A mouse press on the shell or on the
 * text closes the box, and closing it disposes the image.
 */
package ilog.flex.about;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * @exclude from documentation
 *
 */
@SuppressWarnings("deprecation")
public class AboutAction extends Action implements IWorkbenchWindowActionDelegate {
    
    private AboutText text;
    private Display display;
    /**
     * Pixel margins of the shell's grid layout, which keep the text canvas clear of the image's
     * top and bottom bands; DELAY is the time in milliseconds between scroll steps.
     */
    private int MARGIN_BOTTOM = 35;
    private int MARGIN_TOP = 200;
    private int DELAY = 30;
    
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // APPLICATION_MODAL blocks input to the other windows of the application while the box is
        // open.
        final Shell sh = new Shell(SWT.APPLICATION_MODAL);
        display = sh.getDisplay();
        // INHERIT_DEFAULT lets the text canvas show the shell's background image behind its lines.
        sh.setBackgroundMode(SWT.INHERIT_DEFAULT);
        
        // Any exception, including a missing bundle or image entry, prints a stack trace and
        // returns before the shell is opened.
        try {
            URL url = Platform.getBundle("ilog.flex.about").getEntry("elixir_splash.png");
            Image img;
            // The stream is closed once the image has been decoded; the image itself stays alive
            // until the dispose listener frees it.
            try (InputStream in = url.openStream()) {
                img = new Image(sh.getDisplay(), in);
            }
            sh.setBackgroundImage(img);
            sh.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    img.dispose();
                }
            });
            // The shell takes exactly the image's size, so the whole picture fills it with no
            // tiling or cropping.
            sh.setSize(img.getBounds().width,img.getBounds().height);
            GridLayout layout=new GridLayout();
            layout.numColumns=1;
            layout.marginTop = MARGIN_TOP;
            layout.marginBottom  = MARGIN_BOTTOM;
            sh.setLayout(layout);
            
            // The text canvas is created only after the shell layout is set, so it fills the space
            // between the two margins.
            text=new AboutText(sh, SWT.NONE, display);
            
            GridData gdata=new GridData();
            gdata.horizontalAlignment = SWT.FILL;
            gdata.verticalAlignment=SWT.FILL;
            gdata.grabExcessHorizontalSpace=true;
            gdata.grabExcessVerticalSpace=true;
            
            text.setLayoutData(gdata);
            
            text.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent e) {
                    sh.close();
                }
            });
            
            // Presses on the canvas go to the canvas, not the shell, so both need a listener to
            // close the box.
            sh.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent e) {
                    sh.close();
                }
            });
            
            // The first scroll step runs after 1000 ms; each step then schedules the next one
            // itself.
            sh.getDisplay().timerExec(1000, new Runnable() {
                public void run() {
                    scroll();
                }
            });
            
            //put the Introduction dialog in the middle of the main window
            Rectangle bigRect = PlatformUI.getWorkbench()
            .getActiveWorkbenchWindow().getShell().getBounds();
            
                // Centers the box on the workbench window. For example, a window at x=0 with width
                // 1200 gives centerX=600, so a 600-wide box is placed at x=300.
                Rectangle popedRect = sh.getBounds();
                int centerX = bigRect.x + bigRect.width / 2;
                int centerY = bigRect.y + bigRect.height / 2;
                sh.setLocation(centerX - popedRect.width / 2, centerY - popedRect.height / 2);
                sh.open();
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
            return;
        }
        
    }
    
    /**
     * Moves the text up one pixel per call. redraw() plus update() paints at once instead of
     * waiting for the event loop. The chain keeps going while the bottom of the last line is below
     * the canvas top, that is, while y > -height; with height 300 the last step brings y to -300
     * and then calls done().
     */
    private void scroll() {
        try {
            text.y--;
            text.redraw();
            text.update();
            if (text.y > -text.height) {
                display.timerExec(DELAY, new Runnable() {
                    public void run() {
                        scroll();
                    }
                });
            }
            else {
                text.done();
            }
        }
        catch (SWTException e) {}
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
        // A null window is rejected.
        if (window == null) 
            throw new IllegalArgumentException();
    }
    
}
