// Parked from src/test/java/ru/drarilix/catalog/CatalogJobsTest.kt (the cart sent as an order; it uses that
// class's set-up and helpers). The order is built and sent, but the 5.5 SaleOrderDocument.doSerialize refuses it
// ("Client not sent"): its check for unsent clients is `client.Id.startsWith("")`, whose prefix string the first
// commit withholds (as it withholds other strings), so every 5.5 order is refused. The string is not filled in here.

    @Test
    fun cartIsSentAsOrder() {
        confirmedPhone()
        val screen = start("CatalogPage")
        connect(screen)
        screen.click("Овощи")
        screen.waitFor("Картофель")
        screen.click(s(R.string.put_to_cart))
        assertInCart(screen, "Картофель")
        screen.click(s(R.string.create_order))
        screen.type(s(R.string.delivery_address), "Тула, Садовая 1")
        screen.click(s(R.string.send_order))
        screen.waitFor(s(R.string.order_sent))
        assertEquals(1, File(server.state, "orders/ovoshchi").listFiles()!!.size)
    }
