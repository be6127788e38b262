package com.obdaro.mlndata.content.uri

import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class MlnUrisTest {
    @Test
    fun navLinksParseAndBuild() {
        val uri = MlnNavUri("news", "local", "a1", MediaFilter.OrderFilter(2))
        // The order filter is written as a trailing path segment: OrderFilter(2) gives "/2".
        assertEquals("mln://nav/news/local/a1/2", uri.asStringUrl())
        assertEquals(uri, MlnUris.tryParseUri(uri.asStringUrl()).get())
        assertEquals(MlnNavUri("news"), MlnUris.tryParseUri("mln://nav/news").get())
        // A nav link with no parts still ends with a slash.
        assertEquals("mln://nav/", MlnNavUri().asStringUrl())
    }

    @Test
    fun jumpLinksParseAndBuild() {
        val uri = MlnJumpUri(SubcategoryType.IMAGE_GALLERY, "g1", MediaFilter.TypeFilter(MediaItem.MediaType.IMAGE))
        // The subcategory type is written in lower case ("image_gallery"), and the type filter as
        // the enum name "IMAGE".
        assertEquals("mln://jump/subcategoryType/image_gallery/article/g1/IMAGE", uri.asStringUrl())
        assertEquals(uri, MlnUris.tryParseUri(uri.asStringUrl()).get())
        assertEquals(MlnJumpUri(SubcategoryType.PUSH), MlnUris.tryParseUri("mln://jump/subcategoryType/push").get())
        // tryParseUri returns an empty Optional rather than throwing, both for a jump link using
        // "category" instead of "subcategoryType" and for a non-mln scheme.
        assertFalse(MlnUris.tryParseUri("mln://jump/category/push").isPresent)
        assertFalse(MlnUris.tryParseUri("https://station.example/nav/news").isPresent)
    }

    @Test
    fun wrappedLinksPutTheArticleInItsPlace() {
        // A nav link takes the article right after the subcategory. The jump link below takes it
        // after an "article" segment, with the media filter last.
        assertEquals("mln://nav/news/local/a2", MlnWrappedUri.from(MlnNavUri("news", "local")).withArticle("a2").build().asStringUrl())
        assertEquals("mln://jump/subcategoryType/push/article/a2/0",
            MlnWrappedUri.from(MlnJumpUri(SubcategoryType.PUSH)).withArticle("a2").withMedia(MediaFilter.OrderFilter(0)).build().asStringUrl())
    }
}
