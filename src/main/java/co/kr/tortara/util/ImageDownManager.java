package co.kr.tortara.util;

/**
 * Created on the first getInstance call; each instance owns one image loader (Store).
 */
public class ImageDownManager
{
    public static ImageDownManager imageDownManager = null;
    public final Store downloader;
    
    public static ImageDownManager getInstance()
    {
        if (imageDownManager == null)
        {
            imageDownManager = new ImageDownManager();
        }
        
        return imageDownManager;
    }
    
    public ImageDownManager()
    {
        downloader = new Store();
    }
}
