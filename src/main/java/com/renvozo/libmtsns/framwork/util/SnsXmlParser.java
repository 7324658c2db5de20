/*
 * Reads sns_platforms.xml from the app's assets with a pull parser and builds one PlatformConfig
 * per platform start tag, in document order. Each config is created by reflection from the class
 * attribute and given the appKey attribute. An exception is logged and ends the read, so the
 * caller gets the configs built before it, possibly none. The stream is closed either way.
 */
package com.renvozo.libmtsns.framwork.util;

import android.content.Context;
import android.util.Xml;

import com.renvozo.libmtsns.framwork.core.PlatformConfig;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取 assets 中的平台配置文件：每个 platform 元素给出配置类（与其平台同包）和 appKey
 */
public class SnsXmlParser {

	private static final String CONFIG_FILE = "sns_platforms.xml";

	public static List<PlatformConfig> parse(Context context) {
		List<PlatformConfig> configs = new ArrayList<PlatformConfig>();
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "utf-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && "platform".equals(parser.getName())) {
						// The named class must be a PlatformConfig with a public no-argument
						// constructor, or the read stops here.
						PlatformConfig config = (PlatformConfig) Class.forName(parser.getAttributeValue(null, "class")).newInstance();
						config.setAppKey(parser.getAttributeValue(null, "appKey"));
						configs.add(config);
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			SNSLog.error("read " + CONFIG_FILE + " failed: " + e);
		}
		return configs;
	}
}
