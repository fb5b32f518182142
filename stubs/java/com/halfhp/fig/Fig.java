/*
 * Stand-in for figlib's Fig (com.halfhp.fig), NOT the real library: figlib is not served by the registry,
 * and androidplot 1.5 calls Fig.configure whenever a plot is inflated from a layout (with the layout's
 * "androidplot..." attributes, usually none) or a formatter is built from an XML config. Each pair
 * "a.b.c" = value is applied to the object through getA().getB().setC(value), for number, boolean,
 * String, enum or "#rrggbb" colour values; anything else raises FigException.
 */
package com.halfhp.fig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Fig {

    public static void configure(Context ctx, Object obj, HashMap<String, String> params) throws FigException {
        for (Map.Entry<String, String> e : params.entrySet()) {
            configure(obj, e.getKey(), e.getValue());
        }
    }

    /**
     * Applies the attributes of the root element of the XML resource xmlId.
     */
    public static void configure(Context ctx, Object obj, int xmlId) throws FigException {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            XmlResourceParser xml = ctx.getResources().getXml(xmlId);
            int evento = xml.next();
            while (evento != XmlPullParser.START_TAG && evento != XmlPullParser.END_DOCUMENT) {
                evento = xml.next();
            }
            for (int i = 0; evento == XmlPullParser.START_TAG && i < xml.getAttributeCount(); i++) {
                params.put(xml.getAttributeName(i), xml.getAttributeValue(i));
            }
            xml.close();
        } catch (Exception e) {
            throw new FigException("Cannot read config " + xmlId, e);
        }
        configure(ctx, obj, params);
    }

    private static void configure(Object obj, String chiave, String valore) throws FigException {
        String[] percorso = chiave.split("\\.");
        try {
            Object target = obj;
            for (int i = 0; i < percorso.length - 1; i++) {
                target = target.getClass().getMethod("get" + maiuscola(percorso[i])).invoke(target);
            }
            String setter = "set" + maiuscola(percorso[percorso.length - 1]);
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                    Object v = converti(m.getParameterTypes()[0], valore);
                    if (v != null) {
                        m.invoke(target, v);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            throw new FigException("Cannot set " + chiave, e);
        }
        throw new FigException("No setter for " + chiave);
    }

    private static String maiuscola(String s) {
        return s.length() == 0 ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object converti(Class<?> tipo, String s) {
        if (tipo == String.class) return s;
        if (tipo == int.class || tipo == Integer.class)
            return s.startsWith("#") ? Color.parseColor(s) : Integer.valueOf(s);
        if (tipo == float.class || tipo == Float.class) return Float.valueOf(s);
        if (tipo == double.class || tipo == Double.class) return Double.valueOf(s);
        if (tipo == long.class || tipo == Long.class) return Long.valueOf(s);
        if (tipo == boolean.class || tipo == Boolean.class) return Boolean.valueOf(s);
        if (tipo.isEnum()) return Enum.valueOf((Class<Enum>) tipo, s.toUpperCase());
        return null;
    }
}
