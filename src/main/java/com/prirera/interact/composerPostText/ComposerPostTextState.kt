/*
 * Each constant's name travels as a string in intents, so renaming a constant breaks the lookup by
 * name.
 */
package com.prirera.interact.composerPostText

/** What the composer sends: read from ComposerPostTextActivity's "UI_state" extra by name. */
enum class ComposerPostTextState {
    TimelinePost,
    TimelineComment,
    BlogPostComment,
    BlogPostReplyToComment
}
