package cn.belvatia.gallon.data.model
