package com.valnefen.mysasymobile.entity

/**
 * An item of a blog post's content; BlogPostContent is the one kind the app reads and shows.
 */
interface IBlogPostContent
