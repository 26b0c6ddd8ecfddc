package com.prirera.interact.peopleDirectory.model

/** A page of the people directory, from GET /api/people. */
class People
