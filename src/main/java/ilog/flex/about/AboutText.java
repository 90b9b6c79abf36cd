/*
 * Canvas that turns each line of the about text into a centered TextLayout of fixed wrap width and
 * paints all of them stacked downward from the public offset y. The text comes from a UTF-8
 * resource in the bundle. If that resource is absent, a built-in notice is used; if reading fails,
 * the exception text is shown instead. AboutAction reads height and moves y to scroll the lines,
 * and a resize resets y.
 */
package ilog.flex.about;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * @exclude from documentation
 *
 */
public class AboutText extends Canvas {
    private TextLayout[] layouts;
    /**
     * Wrap width in pixels for every line; longer lines wrap and make their layout taller.
     */
    private static int TEXT_WIDTH=650;
    /**
     * Top of the first line in canvas pixels; it can go negative while scrolling.
     */
    public int y;
    /**
     * Sum of all layout heights, accumulated once in the constructor.
     */
    public int height;
    
    public AboutText(Composite parent, int style, Display display) {
        super(parent, style);
        
        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                onPaint(e);
            }
        });
        
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                onDispose(e);
            }
        });
        
        addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event event) {
                y = getBounds().height- (layouts.length > 0 ? layouts[0].getBounds().height : 0);
            }
        });
        
        String[] text = getText();
        layouts = new TextLayout[text.length];
        for (int i = 0; i < layouts.length; i++) {
            TextLayout layout = new TextLayout(display);
            layout.setText(text[i]);
            layout.setWidth(TEXT_WIDTH);
            layout.setAlignment(SWT.CENTER);
            layouts[i] = layout;
            height += layout.getBounds ().height;
        }
    }
    
    /**
     * Each line is trimmed, and blank lines are kept as empty entries so they still take vertical
     * space.
     */
    private static String[] getText() {
        ArrayList<String> list = new ArrayList<String>();
        LineNumberReader r = null;
        try {
            URL ent=Platform.getBundle("ilog.flex.about").getEntry("resources/about.txt");
            if(ent==null){
                // The notice built when the resource is absent includes the current calendar year.
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                list.add("Licensed materials - Property of Acme");
                list.add("");
                list.add("\u00a9 Copyright Acme Corp. 1987, "+currentYear+" All Rights Reserved.");
                list.add("Acme\u2122 is a registered trademark of Acme Corporation");
                list.add("");
                list.add("This product is Eclipse Ready\u2122 (http://www.eclipse.org)");
                
                return list.toArray(new String[list.size()]);
            }
            r = new LineNumberReader(new InputStreamReader(ent.openStream(), "UTF-8"));
            String line = r.readLine();
            
            while (line != null) {
                list.add(line.trim());
                line = r.readLine();
            }
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
            // The exception's own text becomes the displayed lines, so a read failure is visible
            // in the dialog.
            LineNumberReader sr = new LineNumberReader(new StringReader(e.toString()));
            try {
                String line = sr.readLine();
                while (line != null) {
                    list.add(line.trim());
                    line = sr.readLine();
                }
            }
            catch (Exception e1) {}
        }
        finally {
            // The reader is closed even after a failure; errors on close are ignored.
            if (r != null) {
                try {
                    r.close();
                }
                catch (Exception e) {}
            }
        }
        return list.toArray(new String[list.size()]);
    }
    
    private void onPaint(PaintEvent e) {
        Point s = new Point(0,y);
        for (int i = 0; i < layouts.length; i++) {
            TextLayout l = layouts[i];
            // Lines are drawn at x=0, and each one starts where the previous layout's bounds end;
            // parts outside the canvas are clipped.
            l.draw(e.gc, s.x, s.y);
            s.y += l.getBounds().height;
        }
    }
    
    /**
     * Handle Dispose event.
     * 
     * Called when this widget is being disposed.
     */
    void onDispose(DisposeEvent pEvent)
    {
        // Each TextLayout holds platform resources, so all of them are freed with the widget.
        for (int i = 0; i < layouts.length; i++) {
            layouts[i].dispose();
        }
    }
    /**
     * Called when scrolling ends; it parks the text at a fixed offset of 40 pixels and repaints at
     * once.
     */
    public void done() {
        y = 40;
        redraw();
        update();
    }
}
