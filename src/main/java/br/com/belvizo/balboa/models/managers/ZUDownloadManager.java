// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.models.managers;

import br.com.belvizo.balboa.models.entities.ZUProduct;

public class ZUDownloadManager {
    private static ZUDownloadManager instance;
    public static ZUDownloadManager getInstance() { if (instance == null) instance = new ZUDownloadManager(); return instance; }
    public boolean isDownloadingProduct(ZUProduct product) { return false; }
}
