// Part of the stand-in tenant server: asset images (a small generated PNG per known asset, 404 for others).
package com.prirera.interact.stubs

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

object AssetRoutes {

    /** Assets uploaded through POST /api/asset/upload/assets, served as well. */
    var uploaded = mutableSetOf<Int>()

    fun install(server: TenantServer) {
        uploaded = mutableSetOf()
        // The pictures the other routes hand out: home widget items' images and people's pictures.
        val colours = mapOf(42 to 0x388E3C, 43 to 0xF9A825, 44 to 0x1976D2, 45 to 0x8E24AA, 52 to 0xD32F2F, 53 to 0x00838F)

        // Open: the app loads images through Glide, without the bearer token.
        server.route("GET", "/api/asset/{id}", open = true) { call ->
            val colour = call.param("id").toIntOrNull()?.let { colours[it] ?: 0x5D4037.takeIf { _ -> it in uploaded } } ?: return@route TenantServer.status(404)
            png(colour, (call.query("size")?.toIntOrNull() ?: 16).coerceIn(1, 64))
        }
    }

    /** A square PNG of one colour. */
    fun png(colour: Int, size: Int): MockResponse {
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until size) for (y in 0 until size) image.setRGB(x, y, colour)
        val body = Buffer()
        ImageIO.write(image, "png", body.outputStream())
        return TenantServer.status(200).setHeader("Content-Type", "image/png").setBody(body)
    }
}
