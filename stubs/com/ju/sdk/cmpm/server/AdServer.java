// Stand-in for the ad servers behind com.ju.sdk.cmpm.data.impl.HttpImpl (the position config and the adfusion ad
// request): a small HTTP server on loopback. The SDK reaches it when the system property "cmpm.adserver" holds
// getBaseUrl(). It answers from its own small data: one placeholder ad (an image it serves, a landing page and
// tracking links it counts), or no ad.
package com.ju.sdk.cmpm.server;

import com.ju.sdk.cmpm.protobuf.FusionapiSsp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
    public static final String PROPERTY = "cmpm.adserver";

    public static final String POLICY_ID = "stand-in-policy-1";
    public static final String CREATIVE_ID = "stand-in-ad-1";
    public static final String AD_TITLE = "Stand-in ad";
    public static final String AD_DESCRIPTION = "A placeholder ad served on loopback";

    /** A 2x1 PNG, the placeholder ad image. */
    private static final byte[] AD_IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAIAAAB7QOjdAAAAD0lEQVR4nGN44KCg0HAAAAknAqH6IUMEAAAAAElFTkSuQmCC");

    private HttpServer mServer;
    private volatile boolean mAdAvailable = true;
    private final Map<String, String> mPositionParams = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final List<FusionapiSsp.Request> mAdRequests = Collections.synchronizedList(new ArrayList<FusionapiSsp.Request>());

    public synchronized String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
        return getBaseUrl();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** With false the ad request is answered with status 0 and no seat: no ad to show. */
    public void setAdAvailable(boolean adAvailable) {
        mAdAvailable = adAvailable;
    }

    /** A position parameter of the config answer, e.g. "pid:spaceTime" to a number of seconds. */
    public void putPositionParam(String key, String value) {
        mPositionParams.put(key, value);
    }

    /** Every ad request received, decoded. */
    public List<FusionapiSsp.Request> getAdRequests() {
        synchronized (mAdRequests) {
            return new ArrayList<>(mAdRequests);
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());

        if ("POST".equals(method) && "/adapi/config".equals(path)) {
            String sign = exchange.getRequestHeaders().getFirst("X-Sign-For");
            if (sign == null || !sign.equals(md5(new String(body, StandardCharsets.UTF_8)))) {
                send(exchange, 200, "application/json", utf8("{\"reply\":1,\"error_name\":\"sign error\"}"));
                return;
            }
            send(exchange, 200, "application/json", utf8(positionConfig()));
        } else if ("POST".equals(method) && "/adapi/adfusion".equals(path)) {
            FusionapiSsp.Request request;
            try {
                request = FusionapiSsp.Request.parseFrom(body);
            } catch (IOException e) {
                send(exchange, 400, "text/plain", utf8("bad request"));
                return;
            }
            mAdRequests.add(request);
            send(exchange, 200, "application/octet-stream", adResponse(request).toByteArray());
        } else if ("GET".equals(method) && "/img/ad.png".equals(path)) {
            send(exchange, 200, "image/png", AD_IMAGE);
        } else if ("GET".equals(method) && "/landing".equals(path)) {
            send(exchange, 200, "text/html; charset=utf-8",
                    utf8("<html><body><h1>" + AD_TITLE + "</h1><p>" + AD_DESCRIPTION + "</p></body></html>"));
        } else if ("GET".equals(method) && path.startsWith("/track/")) {
            send(exchange, 200, "text/plain", utf8("ok"));
        } else {
            send(exchange, 404, "text/plain", utf8("not found"));
        }
    }

    private String positionConfig() {
        StringBuilder builder = new StringBuilder("{\"reply\":0,\"posParams\":[");
        synchronized (mPositionParams) {
            boolean first = true;
            for (Map.Entry<String, String> entry : mPositionParams.entrySet()) {
                if (!first) {
                    builder.append(',');
                }
                first = false;
                builder.append("{\"key\":\"").append(entry.getKey())
                        .append("\",\"value\":\"").append(entry.getValue()).append("\"}");
            }
        }
        return builder.append("]}").toString();
    }

    private FusionapiSsp.Response adResponse(FusionapiSsp.Request request) {
        FusionapiSsp.Response.Builder response = FusionapiSsp.Response.newBuilder()
                .setStatus(0)
                .setDistributeId(POLICY_ID);
        if (!mAdAvailable || request.getImpCount() == 0) {
            return response.build();
        }
        String base = getBaseUrl();
        String image = base + "/img/ad.png";
        FusionapiSsp.Response.Seat.Ad ad = FusionapiSsp.Response.Seat.Ad.newBuilder()
                .setCreativeId(CREATIVE_ID)
                .setLayout(0)
                .setInteractionType(2)
                .setClickThroughUrl(base + "/landing")
                .setSkip(0)
                .addImpressionTrackingUrl(base + "/track/show?ts=${TS}")
                .addClickTrackingUrl(base + "/track/click?x=${CLK_D_X}&y=${CLK_D_Y}")
                .setNativeAd(FusionapiSsp.Response.Seat.Ad.NativeAd.newBuilder()
                        .addAttr(attr("img_url", image))
                        .addAttr(attr("img_url1", image))
                        .addAttr(attr("img_url2", image))
                        .addAttr(attr("title", AD_TITLE))
                        .addAttr(attr("description", AD_DESCRIPTION)))
                .build();
        return response.addSeat(FusionapiSsp.Response.Seat.newBuilder().addAd(ad)).build();
    }

    private static FusionapiSsp.Response.Seat.Ad.NativeAd.Attr attr(String name, String value) {
        return FusionapiSsp.Response.Seat.Ad.NativeAd.Attr.newBuilder().setName(name).setValue(value).build();
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
