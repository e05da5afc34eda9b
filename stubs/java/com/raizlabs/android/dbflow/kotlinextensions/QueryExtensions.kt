// Replacement for DBFlow's Kotlin query extensions (DBFlow is not served).
package com.raizlabs.android.dbflow.kotlinextensions

import com.raizlabs.android.dbflow.sql.language.From
import com.raizlabs.android.dbflow.sql.language.Operator
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.OrderBy
import com.raizlabs.android.dbflow.sql.language.SQLOperator
import com.raizlabs.android.dbflow.sql.language.Select
import com.raizlabs.android.dbflow.sql.language.Where
import com.raizlabs.android.dbflow.sql.language.property.Property
import kotlin.reflect.KClass

infix fun <T : Any> Select.from(table: KClass<T>): From<T> = from(table.java)

infix fun <T : Any> From<T>.where(condition: SQLOperator): Where<T> = where(condition)

infix fun <T : Any> From<T>.orderBy(orderBy: OrderBy): Where<T> = orderBy(orderBy)

infix fun <T : Any> Where<T>.orderBy(orderBy: OrderBy): Where<T> = orderBy(orderBy)

infix fun <T> Property<T>.eq(value: T): Operator<T> = eq(value)

infix fun SQLOperator.and(condition: SQLOperator): OperatorGroup = OperatorGroup.clause().and(this).and(condition)
