/*
 * Adds @-mentions to a multi-token auto-complete field. The tokenizer marks the letters after the
 * last '@' as the current token. performFiltering sends that token to the server through
 * SearchMentions, and the answer fills both found (the people) and the names adapter (their
 * display names). When a name is chosen, replaceText records the matching person in mentions, and
 * fullText rewrites each recorded "@Name" into the tenant's markup. found holds only the latest
 * answer, so a person is recorded only if the chosen name appears in it.
 */
package com.prirera.interact.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.MultiAutoCompleteTextView
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.models.Mentions
import retrofit2.Call

/**
 * A text field where "@" and a few letters offer matching people (GET /api/mention); a picked
 * person is written as "@Name", and fullText sends each as "@[Name](id)".
 */
class MentionsEditText(context: Context, attrs: AttributeSet?) : AppCompatMultiAutoCompleteTextView(context, attrs) {

    /**
     * The people from the latest search answer, in the same order as their names in the drop-down.
     */
    private val found = mutableListOf<Mentions.Item>()
    /**
     * The people chosen so far, which fullText reads. The list is never cleared, so an entry whose
     * text was deleted simply matches nothing.
     */
    private val mentions = mutableListOf<Mentions.Item>()
    /** The tenant does the filtering: ArrayAdapter's own filter would keep the names in a copy that clear and addAll don't reach. */
    private val names = object : ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line) {
        // Filtering returns an empty result and publishes nothing, so the adapter holds only what
        // performFiltering puts into it.
        override fun getFilter() = object : Filter() {
            override fun performFiltering(constraint: CharSequence?) = FilterResults()
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {}
        }
    }

    /** The text with its mentions marked up, as the tenant takes it. */
    val fullText: String
        get() = mentions.fold(text.toString()) { text, m -> text.replace("@" + m.name, "@[" + m.name + "](" + m.id + ")") }

    init {
        // One typed letter after an '@' is enough to start a search.
        threshold = 1
        setAdapter(names)
        setTokenizer(object : MultiAutoCompleteTextView.Tokenizer {
            // A token is the word after an "@", up to the cursor.
            override fun findTokenStart(text: CharSequence, cursor: Int): Int {
                // Searches back from the character just before the cursor. In "Thanks @Bo" with
                // the cursor at 10, the '@' is at 7, so the token starts at 8 and reads "Bo".
                val at = text.lastIndexOf('@', cursor - 1)
                // Whitespace after the '@' ends the mention, and then the start equals the cursor,
                // which gives an empty token.
                return if (at >= 0 && text.subSequence(at + 1, cursor).none { it.isWhitespace() }) at + 1 else cursor
            }

            override fun findTokenEnd(text: CharSequence, cursor: Int) = cursor

            // The trailing space after the chosen name lets typing carry on past it, and the sent
            // text keeps that space.
            override fun terminateToken(text: CharSequence) = "$text "
        })
    }

    /** The tenant does the search; its answer fills the drop-down as it is. */
    override fun performFiltering(text: CharSequence, start: Int, end: Int, keyCode: Int) {
        // The lists are replaced only when the request succeeds; a failed search leaves the last
        // drop-down as it was.
        SearchMentions().get(text.subSequence(start, end).toString()).onSuccess { task ->
            found.clear()
            found.addAll(task.result.items)
            names.clear()
            names.addAll(found.map { it.name })
            // Shown or hidden here, because the disabled adapter filter never makes the framework
            // show the drop-down itself.
            if (found.isEmpty()) dismissDropDown() else showDropDown()
        }
    }

    override fun replaceText(text: CharSequence) {
        super.replaceText(text)
        // The chosen text is matched to a person by exact name. If two people share that name, the
        // first is kept; a name missing from the latest answer is not recorded.
        found.firstOrNull { it.name == text.toString() }?.let { mentions.add(it) }
    }

    private class SearchMentions : Requestable<Mentions>() {
        override fun getCall(api: INetworkApi, vararg params: String?): Call<Mentions> = api.searchMentions(params[0]!!, "Person")
    }
}
