/*
 * Loads Swing icons by path and caches them in a static map, so repeated calls with one path
 * return the same ImageIcon; a path not found on the classpath is loaded as a file with its first
 * character dropped.
 */
package sellaria.jedi.organizer;

import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class ImageFactory {
    private static HashMap<String,ImageIcon> imageMap = new HashMap<String, ImageIcon>();

    public static ImageIcon getImage(String imagePath) {
        if(imageMap.containsKey(imagePath)) {
            return imageMap.get(imagePath);
        } else {
            URL imageURL = ImageFactory.class.getResource(imagePath);
            ImageIcon imageIcon = imageURL == null
                ? new ImageIcon(imagePath.substring(1))
                : new ImageIcon(imageURL);
            imageMap.put(imagePath,imageIcon);
            return imageIcon;
        }
    }
}
