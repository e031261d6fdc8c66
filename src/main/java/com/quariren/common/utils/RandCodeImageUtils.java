/*
 * Draws a 90 by 30 pixel captcha: a light grey background, twenty faint random lines as noise,
 * then four characters in darker random colours. It streams the image as a JPEG with caching
 * turned off. The returned string is the only record of the code, so the caller has to keep it to
 * compare with what the user types.
 */
package com.quariren.common.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

/**
 * 图形验证码: draws a short code (lowercase letters and digits, so it matches the lowercased input
 * CaptchaService compares) and writes it to the response as a JPEG.
 */
public class RandCodeImageUtils {

    private static final int WIDTH = 90;
    private static final int HEIGHT = 30;
    private static final int CODE_LENGTH = 4;
    // look-alikes (0/o, 1/l/i) left out
    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @return the code drawn in the image
     */
    public static String generateImage(HttpServletResponse response) throws IOException {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(240, 240, 240));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        // Noise lines use channel values 150 to 229, lighter than the 20 to 129 used for text, so
        // the characters stay readable.
        for (int i = 0; i < 20; i++) {
            g.setColor(randColor(150, 230));
            g.drawLine(RANDOM.nextInt(WIDTH), RANDOM.nextInt(HEIGHT), RANDOM.nextInt(WIDTH), RANDOM.nextInt(HEIGHT));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        StringBuilder code = new StringBuilder(CODE_LENGTH);
        for (int i = 0; i < CODE_LENGTH; i++) {
            char c = CHARS.charAt(RANDOM.nextInt(CHARS.length()));
            code.append(c);
            g.setColor(randColor(20, 130));
            // Characters sit 20 px apart from x=8 (8, 28, 48, 68), which fits four glyphs in the
            // 90 px width; the baseline varies from 20 to 23 for slight jitter.
            g.drawString(String.valueOf(c), 8 + i * 20, 20 + RANDOM.nextInt(4));
        }
        // The drawing context is released before encoding; the pixels already drawn stay in the
        // image.
        g.dispose();

        response.setContentType("image/jpeg");
        // The three headers cover HTTP/1.0 and HTTP/1.1 caches, so each reload fetches a new image
        // and a new code.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", 0);
        OutputStream out = response.getOutputStream();
        ImageIO.write(image, "jpeg", out);
        // The stream is flushed but not closed, because the servlet container owns the response
        // stream.
        out.flush();
        return code.toString();
    }

    /**
     * Each channel is from + nextInt(to - from), so it lies in [from, to); for example (20, 130)
     * gives 20 to 129. The value from must be below to, or nextInt throws.
     */
    private static Color randColor(int from, int to) {
        return new Color(from + RANDOM.nextInt(to - from), from + RANDOM.nextInt(to - from), from + RANDOM.nextInt(to - from));
    }
}
