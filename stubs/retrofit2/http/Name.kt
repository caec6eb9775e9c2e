// Stands in for the project's own `@Name` Retrofit parameter annotation (not in Retrofit): Retrofit's @Tag, so the call name rides on the request as its String tag.
package retrofit2.http

typealias Name = Tag
