// Stand-in for the book server (see BookServer): the search dictionary, and the series of books
// that fills more than one page of search results (kept under its own key, joined to the books).
package bookserver;

class SearchRoutes {

    static void register(BookServer s) {
        s.array("books").addAll(s.array("search_books"));
        // The suggestion keywords, each as {"keyStr": ...}.
        s.route("search/dictionary", q -> BookServer.ok(s.array("search_dictionary")));
    }
}
