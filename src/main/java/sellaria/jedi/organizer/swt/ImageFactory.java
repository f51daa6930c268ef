/*
 * Loads SWT images for a device by path and caches them in a static map keyed by path alone, so a
 * later call with another device gets the first cached image.
 */
package sellaria.jedi.organizer.swt;

import sellaria.jedi.JediLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class ImageFactory {
    private static final Logger log = JediLogger.getLogger(ImageFactory.class);
    private static HashMap<String, Image> imageMap = new HashMap<String, Image>();

    public static Image getImage(Device device, String imagePath) {
        if (imageMap.containsKey(imagePath)) {
            return imageMap.get(imagePath);
        }
        try {
            InputStream iconStream = ImageFactory.class.getResourceAsStream(imagePath);
            // A path not found on the classpath is read as a file with its first character
            // dropped, e.g. "/a.png" becomes "a.png".
            ImageData imageData = iconStream == null ? new ImageData(imagePath.substring(1)) : new ImageData(iconStream);
            if (iconStream != null) {
                try {
                    iconStream.close();
                } catch (IOException e) {
                    log.severe(e.getLocalizedMessage());
                }
            }
            Image icon = new Image(device, imageData);
            imageMap.put(imagePath, icon);
            return icon;
        } catch (Exception e) {
            log.severe(e.getLocalizedMessage());
            return null;
        }
    }
}
