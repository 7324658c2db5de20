package com.renvozo.ad;

import java.io.Serializable;

/**
 * It lives in com.renvozo.ad so that ObjectFileLoader's package prefix admits it inside a saved Ad.
 */
class ShareText implements Serializable{
    public String sinaText;
    public String qzoneText;
    public String renrenText;
    public String tencentText;
    
}
