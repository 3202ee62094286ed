/*
 * Stub server routes: any .png/.jpg path on any host answers a small placeholder image, one solid
 * colour computed from the path, so that different images look different.
 */
package com.belvodex.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

class ImageRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
		server.on("*", "/*", request -> {
			String path = request.path.toLowerCase();
			if (!path.endsWith(".png") && !path.endsWith(".jpg")) {
				return StubServer.Response.status(404);
			}
			BufferedImage image = new BufferedImage(64, 96, BufferedImage.TYPE_INT_RGB);
			int rgb = (request.host + request.path).hashCode() & 0x7f7f7f | 0x404040;
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return StubServer.Response.bytes("image/png", out.toByteArray());
		});
	}
}
