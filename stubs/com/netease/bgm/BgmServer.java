// Stand-in for the game's background music (BGM) server: the template list, the music packages and their icons, on 127.0.0.1.
package com.netease.bgm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * GET /get_template_list?version=N: the templates when N is at most the catalogue's version, else
 * status 1 (nothing newer). GET /bgm/ID.zip: the package, "ID.mp3" (silent MPEG audio as long as
 * the lyrics) and "ID.subtitle" (LRC lyrics). GET /bgm/ID.png: its icon.
 */
public class BgmServer {
    private static final int VERSION = 3;
    /** id, name, abstract, label, advised, lyric lines (one every 2 s from 0.5 s). */
    private static final Object[][] CATALOGUE = {
            {101, "晨光", "轻快的清晨小调", "轻松", 1, new String[]{"清晨的风吹过山岗", "阳光洒在小路上", "我们一起出发吧", "走向远方"}},
            {102, "远行", "背上行囊去远方", "轻松", 1, new String[]{"一步一步向前走", "山高水长不回头", "前方有光"}},
            {201, "战鼓", "激昂的战斗鼓点", "激昂", 0, new String[]{"鼓声响起", "向前冲", "胜利属于我们"}},
    };
    private static HttpServer server;

    /** Starts the server once, on the port (0: a free one); returns the template list URL. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/get_template_list", BgmServer::list);
            server.createContext("/bgm/", BgmServer::resource);
            server.start();
        }
        return base() + "/get_template_list";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void list(HttpExchange exchange) throws IOException {
        int asked = 0;
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("version=")) {
                    try {
                        asked = Integer.parseInt(pair.substring(8));
                    } catch (NumberFormatException e) {
                        send(exchange, 400, "text/plain", "bad version".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            }
        }
        StringBuilder json = new StringBuilder("{\"version\":").append(VERSION);
        if (asked > VERSION) {
            json.append(",\"status\":1}");
        } else {
            json.append(",\"status\":0,\"templates\":[");
            for (int i = 0; i < CATALOGUE.length; i++) {
                Object[] t = CATALOGUE[i];
                json.append(i == 0 ? "" : ",").append("{\"id\":").append(t[0])
                        .append(",\"name\":\"").append(t[1]).append("\",\"abstract\":\"").append(t[2])
                        .append("\",\"labels\":\"").append(t[3]).append("\",\"is_advised\":").append(t[4])
                        .append(",\"icon_url\":\"").append(base()).append("/bgm/").append(t[0]).append(".png\"")
                        .append(",\"resource_url\":\"").append(base()).append("/bgm/").append(t[0]).append(".zip\"}");
            }
            json.append("]}");
        }
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void resource(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/bgm/".length());
        int dot = name.lastIndexOf('.');
        Object[] template = null;
        for (Object[] t : CATALOGUE) {
            if (dot > 0 && name.substring(0, dot).equals(String.valueOf(t[0]))) {
                template = t;
            }
        }
        if (template == null) {
            send(exchange, 404, "text/plain", "no such bgm".getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".zip")) {
            send(exchange, 200, "application/zip", zip(template));
        } else if (name.endsWith(".png")) {
            send(exchange, 200, "image/png", icon((Integer) template[0]));
        } else {
            send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] zip(Object[] template) throws IOException {
        String[] lines = (String[]) template[5];
        StringBuilder lrc = new StringBuilder("[ti:").append(template[1]).append("]\n[ar:BGM]\n");
        for (int i = 0; i < lines.length; i++) {
            int ms = 500 + 2000 * i;
            lrc.append(String.format("[%02d:%02d.%02d]%s%n", ms / 60000, ms / 1000 % 60, ms % 1000 / 10, lines[i]));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(template[0] + ".mp3"));
            zip.write(silentMp3(2 * lines.length + 1));
            zip.putNextEntry(new ZipEntry(template[0] + ".subtitle"));
            zip.write(lrc.toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz frames whose empty side info decodes as silence. */
    public static byte[] silentMp3(int seconds) {
        int frames = seconds * 44100 / 1152 + 1;
        byte[] data = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            data[i * 417] = (byte) 0xFF;
            data[i * 417 + 1] = (byte) 0xFB;
            data[i * 417 + 2] = (byte) 0x90;
            data[i * 417 + 3] = (byte) 0x64;
        }
        return data;
    }

    private static byte[] icon(int id) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(Color.HSBtoRGB((id % 7) / 7f, 0.5f, 0.9f));
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
