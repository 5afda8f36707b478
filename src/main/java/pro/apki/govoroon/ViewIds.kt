package pro.apki.govoroon

typealias ViewIds = R.id
