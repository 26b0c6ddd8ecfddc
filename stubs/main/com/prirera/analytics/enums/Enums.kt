// Stand-in for the maker's analytics library (com.prirera.analytics, not served): its enums.
package com.prirera.analytics.enums

enum class RefType { Person, Section, TimelineId }

enum class LoginMode { Local, Saml, MagicLinkEmail, MagicLinkSms }
